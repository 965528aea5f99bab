/*
 * Tests PIN creation, PIN checks before operations, the secret-key screen and the transaction
 * history, running under Robolectric against the TestServer backend. WalletUser(pin = null)
 * launches with no stored PIN, so the create-and-repeat flow appears. typePin finds the digit pad
 * on the current CheckCodeActivity and clicks each digit, while storedPin reads the Room PIN DAO
 * by uid. The history tests first build a wallet with a deposit and a comment-carrying transfer
 * through the backend's HTTP API, then launch it and open the history from the main screen's menu.
 */
package opentelegram

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import opentelegram.data.local.db.DBProvider
import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.presentation.register.checkCode.CheckCodeActivity
import opentelegram.presentation.register.checkCode.CheckCodeRoutes
import opentelegram.presentation.secretKey.SecretKeyActivity
import opentelegram.presentation.userArea.UserAreaActivity
import opentelegram.presentation.userArea.main.story.TransactionHistoryActivity
import opentelegram.presentation.userArea.main.story.transaction.TransactionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.CustomPhoneKeyboardView
import testsupport.TestServer
import testsupport.WalletUser
import testsupport.idle
import testsupport.texts
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class PinAndHistoryTest {

    private fun WalletUser.string(id: Int) = activity.getString(id)

    /**
     * Returns null when there is no DAO or no row for the uid, so assertNull also holds when
     * nothing was ever saved.
     */
    private fun WalletUser.storedPin() = DBProvider.getPinDao()?.getById(uid)?.pin

    /** Types [pin] on the PIN screen's digit pad, once its first field has the focus. */
    private fun WalletUser.typePin(pin: String) {
        val codeScreen = waitForScreen<CheckCodeActivity>()
        // Runs main-looper tasks due within the next 250 ms, so the first field has focus before
        // any digit is clicked.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        val pad = codeScreen.fragmentView.find(CustomPhoneKeyboardView::class.java)!!
        // it - '0' turns a digit character into its number; for example, '7' becomes 7.
        // performClick returns true only when a click listener ran, so every digit must be
        // handled.
        pin.forEach { assertTrue(pad.getDigitButton(it - '0').performClick()) }
        idle()
    }

    /**
     * Depth-first search that returns the first view of the type in pre-order, or null when there
     * is none.
     */
    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

    private fun WalletUser.present(fragment: BaseFragment) {
        // Pushes the fragment straight onto the host's action bar stack, so a PIN route can be
        // tested without going through the menus.
        activity.actionBarLayout.presentFragment(fragment)
        idle()
    }

    @Test
    fun firstVisitCreatesThePinAndOpensTheWallet() {
        val user = WalletUser(pin = null).launch()
        user.waitFor(user.string(R.string.TonTitleCreatePin))
        user.typePin("1357")
        user.waitFor(user.string(R.string.HintRepeatPinCode))
        // Typing the same PIN again on the repeat prompt completes creation and opens the wallet.
        user.typePin("1357")
        user.waitForScreen<UserAreaActivity>()
        waitUntil("the PIN stored") { user.storedPin() == "1357" }
    }

    @Test
    fun twoDifferentPinsAreRefusedAndNothingIsStored() {
        val user = WalletUser(pin = null).launch()
        user.typePin("1111")
        // The second entry differs from the first, so the not-same alert shows, the PIN screen
        // stays and nothing is saved.
        user.typePin("2222")
        user.waitFor(user.string(R.string.TonAlertPinsNotSame))
        assertTrue(user.screen is CheckCodeActivity)
        assertNull(user.storedPin())
    }

    @Test
    fun pinCreatedOnAFirstTransferFromAChatIsStoredAndTheTransferGoesOn() {
        val user = WalletUser(pin = null).launch()
        var continued = 0
        // The continuation may run only after the repeated PIN matches: it stays at 0 after the
        // first entry and becomes 1 after the second.
        user.present(CheckCodeActivity(CheckCodeRoutes.TRANSFER_FIRST_VISIT) { continued++ })
        user.typePin("2468")
        assertEquals(0, continued)
        user.typePin("2468")
        assertEquals(1, continued)
        waitUntil("the PIN stored") { user.storedPin() == "2468" }
    }

    @Test
    fun anOperationIsConfirmedOnlyWithTheRightPin() {
        val user = WalletUser(pin = "4321").launch()
        user.waitForScreen<UserAreaActivity>()
        var confirmed = 0
        val check = CheckCodeActivity(CheckCodeRoutes.TRANSFER) { confirmed++ }
        user.present(check)
        user.typePin("1234")
        user.waitFor(user.string(R.string.TonAlertPinIncorrect))
        assertEquals(0, confirmed)
        // After a wrong PIN, the same screen instance (===) must still be shown and the callback
        // must not have run.
        assertTrue(user.screen === check)

        user.typePin("4321")
        assertEquals(1, confirmed)
        user.waitForScreen<UserAreaActivity>()
    }

    @Test
    fun secretKeysAreShownAfterThePin() {
        val user = WalletUser(pin = "1234").launch()
        val main = user.waitForScreen<UserAreaActivity>()
        // Taps a sub-item of an overflow menu item on the main screen. The PIN must be typed
        // before SecretKeyActivity opens.
        val overflow = main.actionBar.createMenu().getItem(10)
        overflow.performClick()
        overflow.getSubItem(1).performClick()
        idle()
        user.typePin("1234")
        val keys = user.waitForScreen<SecretKeyActivity>().fragmentView.find(RecyclerView::class.java)!!

        // The backend's secrets arrive as a JSON object that maps each chain to its words.
        val secrets = JsonParser.parseString(TestServer.call(user.uid, "GET", "/api/v1/secrets"))
            .asJsonObject.getAsJsonObject("secrets").entrySet()
        assertTrue(secrets.isNotEmpty())
        secrets.forEachIndexed { index, (chain, words) ->
            keys.scrollToPosition(index)
            user.waitFor(chain)
            user.waitFor(words.asString)
        }
    }

    /** A wallet with a deposit and a transfer of 0.5 TON (with a comment) to [friend], made through the backend. */
    private fun walletWithOperations(friend: WalletUser): WalletUser {
        // The friend calls isReady first, so the backend knows its uid before the transfer names
        // it.
        TestServer.call(friend.uid, "GET", "/api/v1/isReady")
        val user = WalletUser()
        user.fund("ton", 1000)
        // validate returns an order_id, and confirm carries out that order: 0.5 TON with the
        // comment "for lunch".
        val order = JsonParser.parseString(TestServer.call(user.uid, "POST", "/api/v1/sendToken/validate",
            """{"token":"ton","amount":"0.5","userUid":"${friend.uid}","comment":"for lunch"}""")).asJsonObject["order_id"].asString
        TestServer.call(user.uid, "POST", "/api/v1/sendToken/confirm", """{"order_id":"$order"}""")
        return user
    }

    private fun WalletUser.openHistory(): TransactionHistoryActivity {
        // Taps a menu item on the main screen. The return type tells waitForScreen which screen to
        // wait for.
        waitForScreen<UserAreaActivity>().actionBar.createMenu().getItem(11).performClick()
        idle()
        return waitForScreen()
    }

    @Test
    fun historyListsEveryOperationByDateSearchesAndClearsTheBadge() {
        val friend = WalletUser()
        val user = walletWithOperations(friend).launch()
        val deposit = TestServer.server.history(user.uid).first { it.type == "deposit" }
        val repo = RepositoryServiceLocator.notificationRepo
        // The badge count must be positive before the history is opened.
        waitUntil("the badge") { (repo.notificationsCount.value ?: 0) > 0 }

        val history = user.openHistory()
        user.waitFor(user.string(R.string.TonHintToday))
        // The deposit is shown with "+" and its amount without trailing zeros in plain notation;
        // for example, 1000.000 is shown as "+1000 TON".
        user.waitFor("+${deposit.amount.stripTrailingZeros().toPlainString()} TON")
        user.waitFor("-0.5 TON")
        assertTrue(user.shows(user.string(R.string.TonHintTransactionDeposit)))
        assertTrue(user.shows(user.string(R.string.TonHintTransactionTransfer)))
        idle()
        // Opening the history resets the notification count to 0.
        assertEquals(0L, repo.notificationsCount.value)

        val search = history.actionBar.createMenu().getItem(0)
        search.performClick()
        // "depo" must match the deposit's type label and hide the transfer.
        search.searchField.setText("depo")
        idle()
        assertFalse(user.shows("-0.5 TON"))
        assertTrue(user.shows(user.string(R.string.TonHintTransactionDeposit)))
        // The lowercased first 10 characters of the friend's TON address must find the transfer
        // and hide the deposit.
        search.searchField.setText(TestServer.server.address(friend.uid, "ton").take(10).lowercase())
        idle()
        user.waitFor("-0.5 TON")
        assertFalse(user.shows(user.string(R.string.TonHintTransactionDeposit)))
    }

    @Test
    fun transactionDetailsShowTheOperationAndOpenItsLink() {
        val friend = WalletUser()
        val user = walletWithOperations(friend).launch()
        val transfer = TestServer.server.history(user.uid).first { it.type == "transfer" }
        user.openHistory()
        user.click("-0.5 TON")
        val details = user.waitForScreen<TransactionActivity>()

        user.waitFor(user.string(R.string.TonHintTransactionStatusSuccess))
        val shown = details.fragmentView.texts()
        assertTrue(shown.toString(), shown.contains("0.5 TON"))
        assertTrue(shown.toString(), shown.contains(transfer.id))
        assertTrue(shown.toString(), shown.contains("for lunch"))
        // The transfer's fee is expected to show as 0.01 TON.
        assertTrue(shown.toString(), shown.contains("0.01 TON"))
        // Both addresses are expected cut to their first 18 characters, followed by "...".
        assertTrue(shown.toString(), shown.contains(transfer.counterparty.take(18) + "..."))
        assertTrue(shown.toString(), shown.contains(TestServer.server.address(user.uid, "ton").take(18) + "..."))

        // Taps the text that starts with the watch-details label, which opens a link.
        user.click(shown.first { it.startsWith(user.string(R.string.TonHintWatchBscscanDetails)) })
        // The opened link is the base URL plus "/tx/" and the transfer id, so here it points at
        // the test server.
        assertEquals(TestServer.server.baseUrl + "/tx/" + transfer.id, shadowOf(user.activity).nextStartedActivity.dataString)
    }
}
