/*
 * Exercises the wallet's hooks into the host messenger under Robolectric, against the shared
 * backend reached through TestServer. Each test launches a WalletUser, then uses waitUntil to wait
 * for background work to reach LocalStorage, the Room DAOs, the notification repository or the
 * shadow NotificationManager before it asserts. The tests share process-wide state, such as
 * MessagesController dialogs, LocalStorage keys, the ApplicationLoader push counter and the JVM
 * security manager. Tests that change this state therefore reset it, or read it relative to a
 * starting value.
 */
package opentelegram

import android.app.NotificationManager
import android.content.Context
import android.widget.TextView
import java.io.File
import opentelegram.data.local.LocalStorage
import opentelegram.data.local.TeegraUsersStorage
import opentelegram.data.local.db.DBProvider
import opentelegram.data.remote.HttpClient
import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.presentation.SessionController
import opentelegram.utils.LaunchHelper
import opentelegram.utils.checkUserFiatType
import opentelegram.utils.updateChecker.UpdateChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.ui.Cells.StatusCell
import testsupport.TestServer
import testsupport.WalletUser
import testsupport.idle
import testsupport.texts
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class HostEntryPointsTest {
    /**
     * A getter, so every access reads TestServer.server again instead of keeping the instance seen
     * at construction.
     */
    private val server get() = TestServer.server

    @Test
    fun resumeSignsInOnceSavesTheStatusAndMarksChatPartnersWithWallets() {
        // The partner calls isReady on the backend before the launch, so it is expected to end up
        // marked as a wallet client. The stranger's uid, 500_000 above the partner's, never
        // touches the backend and must stay unmarked.
        val partner = WalletUser()
        TestServer.call(partner.uid, "GET", "/api/v1/isReady")
        val stranger = partner.uid + 500_000
        // The host's dialog list is replaced with exactly these two chats, so the launch only
        // looks at them. The list is a process-wide singleton and is cleared again at the end of
        // the test.
        MessagesController.getInstance(0).dialogs.apply {
            clear()
            add(TLRPC.Dialog().also { it.id = partner.uid })
            add(TLRPC.Dialog().also { it.id = stranger })
        }
        // LocalStorage is written before any launch, so the host's application context is set
        // first.
        ApplicationLoader.applicationContext = RuntimeEnvironment.getApplication()
        // Seeding "none" means the wait below only succeeds once the launch overwrites it with the
        // server's status.
        LocalStorage.saveSync("tonWalletUserStatus", "none")
        val user = WalletUser().launch()

        waitUntil("the status saved") { LocalStorage.takeString("tonWalletUserStatus") == "Standard" }
        assertEquals("#8E8E93", LocalStorage.takeString("tonWalletUserStatusColor"))
        // The phone sent at sign-in is "+1555" followed by the uid; for example, uid 42 gives
        // "+155542".
        assertEquals("+1555${user.uid}", server.phone(user.uid))
        waitUntil("the partner marked") { TeegraUsersStorage.isUserOpenTelegramClient(partner.uid) }
        assertFalse(TeegraUsersStorage.isUserOpenTelegramClient(stranger))
        // The mark is checked in the in-memory store and in the Room DAO separately, because each
        // may be written at a different time.
        waitUntil("the partner stored") { DBProvider.tonUserDao!!.getAll().any { it.id == partner.uid && it.isTonClient } }

        // Pausing and resuming the launched activity must not sign in again, so after idling the
        // backend still counts exactly one sign-in.
        user.launched.pause().resume()
        idle()
        assertEquals(1, server.signIns(user.uid))
        // Clears the dialogs so later tests do not see this test's chats.
        MessagesController.getInstance(0).dialogs.clear()
    }

    @Test
    fun pushIsTurnedOnThroughTheHostOnlyOncePerAccount() {
        // The counter is process-wide and grows across tests, so the expected value is taken
        // relative to its value before this launch.
        val before = ApplicationLoader.pushServiceStartRequests
        val user = WalletUser().launch()
        waitUntil("push asked for") { ApplicationLoader.pushServiceStartRequests == before + 1 }
        assertTrue(ConnectionsManager.getInstance(0).isPushConnectionEnabled())
        assertTrue(MessagesController.getNotificationsSettings(0).getBoolean("pushService", false))

        // A second request for the same account and slot must not reach the host again. Nothing
        // observable happens on success, so the test sleeps and idles instead of waiting for an
        // event.
        SessionController.turnOnNotifications(user.uid, 0)
        Thread.sleep(300)
        idle()
        assertEquals(before + 1, ApplicationLoader.pushServiceStartRequests)
    }

    @Test
    fun notificationLoopPublishesTheCountAndFiatBalanceAndPostsTheNotification() {
        val user = WalletUser()
        // Funding 1234 TON gives the account a nonzero balance to convert into fiat.
        user.fund("ton", 1234)
        user.launch()
        val repo = RepositoryServiceLocator.notificationRepo
        val fiat = checkUserFiatType()
        val serverBalance = TestServer.call(user.uid, "GET", "/api/v1/user/balance?currency=$fiat")
            .substringAfter("\"balance\":\"").substringBefore("\"")
        // The expected text is the server's balance with exactly two decimals, padded or cut
        // without rounding. "1234.5" becomes "1234.50", "3.14159" becomes "3.14", and "7" becomes
        // "7.00", because substringAfter with no dot returns the "" default.
        val shown = serverBalance.substringBefore(".") + "." + serverBalance.substringAfter(".", "").padEnd(2, '0').take(2)

        // The failure message includes the current value, so a mismatch shows what was actually
        // published.
        waitUntil("the balance $shown, now ${repo.fiatBalance.value}") { repo.fiatBalance.value == shown }
        // The same text is also kept under a key that ends with the user's uid.
        assertEquals(shown, LocalStorage.takeString("tonWalletUiBalance${user.uid}"))
        waitUntil("the count") { (repo.notificationsCount.value ?: 0) > 0 }
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The posted notification is looked up by its id in the shadow manager. Its text must end
        // with a space and the published count.
        val posted = shadowOf(manager).getNotification(6)
        assertNotNull(posted)
        assertTrue(shadowOf(posted).contentText.endsWith(" ${repo.notificationsCount.value}"))
    }

    @Test
    fun walletCellShowsBalanceCounterAndSignUp() {
        val context = RuntimeEnvironment.getApplication()
        ApplicationLoader.applicationContext = context
        // The cell is built directly with the host context, with no wallet launched.
        val cell = StatusCell(context)

        cell.setBalanceWithoutSign("12.50")
        // The balance text must be "12.50 " followed by at least one more character; length > 6
        // rules out a bare "12.50 ".
        assertTrue(cell.texts().toString(), cell.texts().any { it.startsWith("12.50 ") && it.length > 6 })
        cell.setNotificationCount(3)
        assertTrue(cell.texts().contains("3"))
        // A count of 0 must remove the "3" rather than show a zero.
        cell.setNotificationCount(0)
        assertFalse(cell.texts().contains("3"))
        // Passing null puts the cell in the signed-out state, which shows the host's SignUp
        // string.
        cell.setUnAuthorizedState(null)
        assertTrue(cell.texts().contains(context.getString(org.telegram.messenger.R.string.SignUp)))
    }

    @Test
    fun configIsStoredAndTheUpdateIsDownloadedAndOffered() {
        // A value read before the config arrives is the stored one, and the config's value replaces it once it arrives.
        val support = server.baseUrl + "/support"
        ApplicationLoader.applicationContext = RuntimeEnvironment.getApplication()
        // Clears the private static through reflection, so the getter has no network value cached
        // from an earlier test and must fall back to the stored empty string.
        HttpClient::class.java.getDeclaredField("zenApiNetworkSupportUrl").apply { isAccessible = true }.set(null, null)
        LocalStorage.saveSync("zenApiSupportUrl", "")
        assertEquals("", HttpClient.zenApiSupportUrl)
        val user = WalletUser().launch()
        waitUntil("the config stored") { LocalStorage.takeString("zenApiSupportUrl") == support }
        // The stored new APK version must match the backend's app version.
        assertEquals(server.appVersion(), LocalStorage.takeString("zenApiNewApkVersion"))
        assertEquals(support, HttpClient.zenApiSupportUrl)

        // A missing file on the download server is neither kept nor marked downloaded.
        val url = LocalStorage.takeString("zenApiApkDownloadUrl")
        // Clearing the downloaded marker makes both update runs start as "not downloaded".
        LocalStorage.saveSync("tonWalletDownloadedVersion", "")
        LocalStorage.saveSync("zenApiApkDownloadUrl", server.baseUrl + "/app/missing.apk")
        // The assertions follow straight after applicationCreated with no waiting, so the check
        // and the download are expected to be done when it returns.
        UpdateChecker(user.activity).applicationCreated()
        // The APK is expected in filesDir under a name built from the backend's app version.
        val apk = File(user.activity.filesDir, "teegra-build-${server.appVersion()}.apk")
        assertFalse(apk.exists())
        assertEquals("", LocalStorage.takeString("tonWalletDownloadedVersion"))

        LocalStorage.saveSync("zenApiApkDownloadUrl", url)
        UpdateChecker(user.activity).applicationCreated()
        assertTrue(apk.length() > 0)
        val manager = user.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).getNotification(5)
        // The update notification's content PendingIntent must be immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable)
    }

    @Test
    fun restartAndTestModeFollowTheirStoredFlags() {
        val user = WalletUser().launch()
        val exits = mutableListOf<Int>()
        // Grants every permission, but records each exit status and throws, so a System.exit call
        // ends in an exception caught by runCatching instead of stopping the test JVM.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) {
                exits += status
                throw SecurityException("exit")
            }
        })
        try {
            // The restart path is only checked while no restart flag is stored. In that case it
            // must exit with status 0 and start an activity.
            if (LocalStorage.takeString("tonWalletRebirth") == null) {
                runCatching { LaunchHelper.checkRebirthState(user.activity, true) }
                assertEquals(listOf(0), exits)
                assertNotNull(shadowOf(user.activity).nextStartedActivity)
            }
            // The button check must return true both before and after checkRebirthState is called
            // with false.
            assertTrue(LaunchHelper.checkButtonState())
            LaunchHelper.checkRebirthState(user.activity, false)
            assertTrue(LaunchHelper.checkButtonState())

            // runCatching absorbs the SecurityException thrown if the click calls System.exit.
            // Afterwards the flag is stored as "true", while checkIsTestMode still returns false.
            runCatching { TestModeInteractor.testModeClicked(user.activity) }
            assertEquals("true", LocalStorage.takeString("openTelegramIsTestMode"))
            assertFalse(TestModeInteractor.checkIsTestMode())
        } finally {
            // Removes the recording manager in finally, so later tests and JVM shutdown can exit
            // normally.
            System.setSecurityManager(null)
        }
    }

    @Test
    fun analyticsLogsSingleTimeEventsOnceAndCrashReportsKnowTheUser() {
        val user = WalletUser().launch()
        // Robolectric's ShadowLog captures android.util.Log calls, so the crash reporter's user id
        // can be read back as "user" plus the uid.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.msg == "user id: user${user.uid}" })
        // The launch itself stores the single-time launch event's flag.
        assertEquals("true", LocalStorage.takeString("UserLaunchedApp_SingleTime"))
        FirebaseAnalyticsController.logSingleTimeEvent("UserVisitedUserArea_SingleTime_test")
        FirebaseAnalyticsController.logSingleTimeEvent("UserVisitedUserArea_SingleTime_test")
        // The event is logged twice, but only the first call may write a log line, so exactly one
        // line starts with its name.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("UserVisitedUserArea_SingleTime_test") })
    }
}
