/*
 * Robolectric UI tests that drive the wallet's main screen through WalletUser. Each test creates a
 * fresh user, opens the host activity with openWallet, then waits for texts, taps labels and
 * checks which screen ends on top. The local backend lives for the whole test JVM: tests switch
 * its reachability or a user's readiness and read balances, issues and partner keys back from it.
 * Some state outlives a test: the selected fiat, two LocalStorage flags and the app-wide token
 * LiveData. The @After hook resets the flags and fiat, and tests that cut the server restore it in
 * finally blocks. The tall qualifier lets more RecyclerView rows be laid out, so more of them can
 * be found by text.
 */
package opentelegram.presentation.userArea

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.LiveData
import opentelegram.CurrentUserHelper
import opentelegram.data.local.LocalStorage
import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.inprogress.InProgressActivity
import opentelegram.presentation.register.checkCode.CheckCodeActivity
import opentelegram.presentation.userArea.main.partners.PartnersPageActivity
import opentelegram.presentation.userArea.main.selectfiat.SelectFiatTypeActivity
import opentelegram.presentation.userArea.main.selecttoken.SelectTokenActivity
import opentelegram.presentation.userArea.main.settings.TeegraSettingsActivity
import opentelegram.presentation.userArea.main.story.TransactionHistoryActivity
import opentelegram.presentation.userArea.tokens.tokenoptions.TokenOptionsActivity
import opentelegram.utils.FiatType
import opentelegram.utils.TonLocaleUtils
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.Cells.TextCheckCell
import testsupport.TestServer
import testsupport.WalletUser
import testsupport.checkCell
import testsupport.idle
import testsupport.texts
import testsupport.waitUntil
import testsupport.withText

/** The wallet's main screen (issue 4): tabs, token list, main page, menus and the screens they open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MainScreenTest {
    /**
     * A getter, so the lazily started backend is created on first use, and the system property
     * pointing the app at it is set before any launch.
     */
    private val server get() = TestServer.server

    @Before
    fun hostContext() {
        // Robolectric gives each test a new Application. Host helpers such as dp, the clipboard
        // and typefaces read this static context, so it is re-pointed before anything runs.
        ApplicationLoader.applicationContext = RuntimeEnvironment.getApplication()
    }

    @After
    fun restoreSharedState() {
        // The fiat choice and these flags sit in app-wide storage and would carry into the next
        // test's user. The developer-settings test sets both flags to true, and the fiat test
        // leaves EUR selected.
        TonLocaleUtils.fiatCurrencySelected(FiatType.USD)
        LocalStorage.saveSync("tonWalletEnableRegisterState", "false")
        LocalStorage.saveSync("tonWalletDontSendPaymentChecks", "false")
    }

    // region helpers

    private fun WalletUser.openWallet(): UserAreaActivity {
        // Each user starts in USD, so balance texts and the fiat check list begin from the same
        // choice whatever an earlier test selected.
        TonLocaleUtils.fiatCurrencySelected(FiatType.USD)
        launch()
        return waitForScreen()
    }

    /**
     * Finds the action-bar item with this id on the wallet screen. The cast fails if another
     * screen is on top.
     */
    private fun WalletUser.menuItem(id: Int): ActionBarMenuItem =
        (screen as UserAreaActivity).actionBar.createMenu().getItem(id)

    /** Opens the overflow menu and taps the entry with this id. */
    private fun WalletUser.menu(id: Int) {
        // Id 10 is the overflow item. Its entries are reached by their own ids through getSubItem.
        val overflow = menuItem(10)
        overflow.performClick()
        // performClick returns false when no listener takes the tap, so an entry that is present
        // but does nothing fails here. A missing entry fails earlier, on the null sub-item.
        assertTrue(overflow.getSubItem(id).performClick())
        idle()
    }

    private fun WalletUser.back() {
        // Idling after the back press lets the previous screen come back on top before the next
        // wait or click.
        activity.onBackPressed()
        idle()
    }

    /**
     * Reads the newest dialog. The !! fails if that dialog has no window, and an earlier dialog
     * that is still latest would be read instead.
     */
    private fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * The failure message includes the latest toast, so a timeout shows what was seen instead.
     */
    private fun waitForToast(text: String) =
        waitUntil("toast \"$text\", last ${ShadowToast.getTextOfLatestToast()}") { ShadowToast.getTextOfLatestToast() == text }

    /** The fiat balance the server holds for this user, as the balance view shows it. */
    private fun WalletUser.serverBalance(fiat: FiatType): String =
        TestServer.call(uid, "GET", "/api/v1/user/balance?currency=$fiat").substringAfter("\"balance\":\"").substringBefore("\"")

    /** The token list holds one value for the whole process; a process that just started has none. */
    private fun forgetLoadedTokens() {
        // Resets the private LiveData fields to their initial state: data back to the NOT_SET
        // sentinel and version back to -1. Observers then get no value until the next post.
        val data = LiveData::class.java.getDeclaredField("mData").apply { isAccessible = true }
        val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        val version = LiveData::class.java.getDeclaredField("mVersion").apply { isAccessible = true }
        data.set(RepositoryServiceLocator.tokensRepo.tokens, notSet)
        // Without this reset, a new launch would at once receive the previous test's TokenList,
        // and a test expecting no answer would see a full list.
        version.setInt(RepositoryServiceLocator.tokensRepo.tokens, -1)
    }

    // endregion

    @Test
    fun openWalletShowsTheTabsAfterTheReadinessCheck() {
        val user = WalletUser()
        val wallet = user.openWallet()

        listOf("Tokens", "Main", "NFT").forEach { user.waitFor(it) }
        // The readiness answer is stored per uid, so this waits for this user's entry rather than
        // any user's.
        waitUntil("the readiness check") { CurrentUserHelper.walletReadyUsers[user.uid] == true }
        user.waitFor("Add tokens")
        assertFalse(user.shows("Wallet not activated"))
        assertTrue(server.hasWallet(user.uid))
        assertEquals(0, wallet.scrollSlidingTextTabStrip!!.currentTabId)
    }

    @Test
    fun walletNotReadyShowsTheRegisterNoticeWhoseSupportButtonOpensTheReport() {
        val user = WalletUser()
        // Set before launch, so the readiness check this launch makes answers not ready for this
        // uid.
        server.setReady(user.uid, false)
        user.openWallet()

        user.waitFor("Wallet not activated")
        user.waitFor("Your wallet is not activated yet. Contact support to activate it.")
        assertFalse(user.shows("Deposit"))
        user.click("Contact support")
        assertTrue(dialogView().texts().contains("Report an issue"))
        // Comparing with false, not null, shows the check ran and stored a negative answer rather
        // than never running.
        assertEquals(false, CurrentUserHelper.walletReadyUsers[user.uid])
    }

    @Test
    fun unansweredTokenRequestShowsTheServerDownNotice() {
        val user = WalletUser()
        server.setReachable(false)
        // Cleared after the server goes down, so no earlier list is left to show; the notice can
        // only come from the unanswered request.
        forgetLoadedTokens()
        try {
            user.openWallet()
            user.waitFor("Service unavailable")
            user.waitFor("The wallet service is not responding. Please try again later.")
            assertFalse(user.shows("Add tokens"))
        } finally {
            server.setReachable(true)
            // Cleared again so the next test starts with no list, not with whatever arrived here.
            forgetLoadedTokens()
        }
    }

    @Test
    fun tokensTabGroupsTokensByChainWithPinnedFirstAndTheTotalBalance() {
        val user = WalletUser()
        user.fund("ton", 5000)
        user.openWallet()
        // Read in USD from the server after funding, so the expected text is whatever the
        // backend's conversion gives for 5000 RUB of TON.
        val total = user.serverBalance(FiatType.USD)
        user.waitFor(total)
        user.waitFor("Toncoin (TON)")
        listOf("Deposit", "Withdraw", "Swap").forEach { assertTrue(it, user.shows(it)) }

        // Pin Ether in the token options, then come back to the list.
        user.click("Add tokens")
        user.waitForScreen<TokenOptionsActivity>()
        // Taps the image in Ether's own row (the RecyclerView child), which the test uses to pin
        // that token.
        user.row("Ether (ETH)").findViewById<View>(R.id.tokenOptionCellImageAttach).performClick()
        user.back()
        // Switching to Main and back makes the assertions read the Tokens tab as shown after the
        // pin.
        user.click("Main")
        user.click("Tokens")

        waitUntil("Ether pinned first: ${user.root.texts()}") {
            val t = user.root.texts()
            // indexOf gives -1 for a missing text. If Ether is absent, -1 is outside the range. If
            // Toncoin is absent, the range 0 until -1 is empty, so both cases keep waiting.
            t.indexOf("Ether (ETH)") in 0 until t.indexOf("Toncoin (TON)")
        }
        val shown = user.root.texts()
        // Chain headers come before their tokens. The Ethereum header precedes pinned Ether, and
        // the TON header falls between Ether and Toncoin, so the chain holding the pinned token is
        // listed first.
        assertTrue(shown.indexOf("Ethereum (ERC20)") < shown.indexOf("Ether (ETH)"))
        assertTrue(shown.indexOf("The Open Network (TON)") in shown.indexOf("Ether (ETH)")..shown.indexOf("Toncoin (TON)"))
        assertTrue(shown.contains("USD Coin ERC20 (USDC)"))
        // Add tokens stays below the last token row.
        assertTrue(shown.indexOf("Add tokens") > shown.indexOf("USD Coin ERC20 (USDC)"))
        assertTrue(shown.contains(total))
    }

    @Test
    fun actionButtonsFollowTheFlagsOfTheShownTokens() {
        val user = WalletUser()
        user.openWallet()
        user.click("Add tokens")
        user.waitForScreen<TokenOptionsActivity>()
        // Only USD Coin stays shown: it can be swapped, but neither deposited nor withdrawn.
        listOf("Toncoin (TON)", "Tether on TON (USDT)", "BNB (BNB)", "Tether BEP20 (USDT)", "Ether (ETH)").forEach {
            // Each switch hides one token. Idling after each tap applies the change before the
            // next row is looked up.
            user.row(it).checkCell()!!.performClick()
            idle()
        }
        user.back()
        user.click("Main")
        user.click("Tokens")

        waitUntil("only USD Coin listed: ${user.root.texts()}") { !user.shows("Toncoin (TON)") && user.shows("USD Coin ERC20 (USDC)") }
        assertTrue(user.shows("Swap"))
        assertFalse(user.shows("Deposit"))
        assertFalse(user.shows("Withdraw"))
    }

    @Test
    fun searchInTheTokensTabFiltersTheListByName() {
        val user = WalletUser()
        user.openWallet()
        user.waitFor("Toncoin (TON)")
        // Id 0 is the search item on the tokens tab.
        val search = user.menuItem(0)
        search.performClick()
        // TETHER matches both Tether rows even though its case differs. It does not match Ether
        // (ETH), although "Ether" is inside "Tether": the query must lie inside the name, not the
        // name inside the query.
        search.searchField.setText("TETHER")
        idle()

        waitUntil("filtered: ${user.root.texts()}") { !user.shows("Toncoin (TON)") }
        assertTrue(user.shows("Tether on TON (USDT)"))
        assertTrue(user.shows("Tether BEP20 (USDT)"))
        assertFalse(user.shows("Ether (ETH)"))
        assertFalse(user.shows("Ethereum (ERC20)"))

        search.performClick() // closing the search shows every token again
        user.waitFor("Toncoin (TON)")
        assertTrue(user.shows("Ether (ETH)"))
    }

    @Test
    fun mainTabShowsBalanceStatusActionsAndServices() {
        val user = WalletUser()
        user.fund("ton", 2000)
        user.openWallet()
        user.click("Main")

        user.waitFor(user.serverBalance(FiatType.USD))
        user.waitFor("Status: Standard")
        assertTrue(user.shows("USD"))
        // Six services are shown but five Soon badges, so exactly one service lacks the badge.
        assertEquals(5, user.root.texts().count { it == "Soon" })
        listOf("Games", "News", "Media", "Dating", "Store", "Ads").forEach { assertTrue(it, user.shows(it)) }
        // performClick returns false here: the News image has no click listener.
        assertFalse(user.root.findViewById<View>(R.id.userAreaImageNews).performClick())

        // Each action opens the token picker. Going back before the next one keeps the action on
        // the wallet screen.
        for (action in listOf("Receive", "Send", "Deposit", "Swap", "Withdraw")) {
            user.click(action)
            user.waitForScreen<SelectTokenActivity>()
            user.back()
            user.waitForScreen<UserAreaActivity>()
        }

        user.root.findViewById<View>(R.id.userAreaImagePartners).performClick()
        idle()
        user.waitForScreen<PartnersPageActivity>()
    }

    @Test
    fun overflowMenuOpensItsScreensAndLinks() {
        val user = WalletUser()
        val wallet = user.openWallet()
        // The support link comes from config saved in LocalStorage, so menu entry 4 must wait
        // until that config has arrived.
        waitUntil("the config") { LocalStorage.takeString("zenApiSupportUrl") != null }
        val opened = shadowOf(user.activity)

        // Id 11 sits directly on the action bar, not in the overflow, so it is clicked without
        // menu().
        user.menuItem(11).performClick()
        idle()
        user.waitForScreen<TransactionHistoryActivity>()
        user.back()
        user.menu(1)
        user.waitForScreen<CheckCodeActivity>()
        user.back()
        user.menu(2)
        user.waitForScreen<SelectFiatTypeActivity>()
        user.back()

        user.menu(4)
        // The support link is built from the backend's base URL, while the community link is a
        // fixed address.
        assertEquals(server.baseUrl + "/support", opened.nextStartedActivity.dataString)
        user.menu(5)
        assertEquals("https://community.example/en", opened.nextStartedActivity.dataString)
        user.menu(8)
        assertTrue(dialogView().texts().contains("Report an issue"))
        // Dismissed so the later dialogView reads are not this report dialog.
        ShadowDialog.getLatestDialog().dismiss()

        // The developer settings entry is offered only in test mode, which this user does not have.
        assertNull(user.menuItem(10).getSubItem(9))
        // Ids the menu does not handle (search 0, overflow 10) go to the placeholder screen.
        val listener = ActionBar::class.java.getDeclaredField("actionBarMenuOnItemClick").apply { isAccessible = true }
        (listener.get(wallet.actionBar) as ActionBar.ActionBarMenuOnItemClick).onItemClick(10)
        // The listener is called outside a real tap, so idling is what runs the resulting
        // navigation.
        idle()
        user.waitForScreen<InProgressActivity>()
    }

    private fun WalletUser.sendReport(text: String) {
        menu(8)
        val dialog = dialogView()
        // Writes straight into the dialog's edit field; Confirm then sends whatever text it holds.
        dialog.findViewById<TextView>(R.id.issueAlertEditText).text = text
        dialog.withText("Confirm")!!.performClick()
        idle()
    }

    @Test
    fun reportAProblemSendsTheTextAndThanks() {
        val user = WalletUser()
        user.openWallet()
        user.sendReport("The balance does not refresh")

        waitForToast("Thanks for your feedback!")
        waitUntil("the issue recorded") { server.issues(user.uid).isNotEmpty() }
        val issue = server.issues(user.uid).single()
        assertEquals("The balance does not refresh", issue.userMessage())
        // The backend records the username set at launch, user followed by the uid.
        assertEquals("user${user.uid}", issue.username())
        assertTrue(issue.sysInfo().contains("SDK"))
    }

    @Test
    fun reportAProblemSendsNoBlankTextAndToastsALostConnection() {
        val user = WalletUser()
        user.openWallet()
        // A blank report still gets the thanks toast; the check at the end shows it was never
        // recorded.
        user.sendReport("   ")
        waitForToast("Thanks for your feedback!")

        server.setReachable(false)
        try {
            // Clears the earlier toast so the toast read next can only come from this report.
            ShadowToast.reset()
            user.sendReport("Nothing loads")
            waitForToast(BaseViewModel.connectionErrorMessage)
        } finally {
            server.setReachable(true)
        }
        // Neither the blank report nor the one sent during the outage reached the server.
        assertTrue(server.issues(user.uid).isEmpty())
    }

    @Test
    fun changingTheFiatCurrencyShowsTheBalanceInIt() {
        val user = WalletUser()
        user.fund("ton", 3000)
        user.openWallet()
        user.waitFor(user.serverBalance(FiatType.USD))
        user.menu(2)
        user.waitForScreen<SelectFiatTypeActivity>()
        // Each label's parent is its TextCheckCell. USD is checked because openWallet selected it.
        val cells = listOf("RUB", "USD", "EUR").map { user.root.withText(it)!!.parent as TextCheckCell }
        assertEquals(listOf(false, true, false), cells.map { it.isChecked })

        user.click("EUR")
        user.waitForScreen<UserAreaActivity>()
        // The choice is saved as the plain currency code.
        assertEquals("EUR", LocalStorage.takeString("tonWalletUserFiatType"))
        user.waitFor("EUR")
        user.waitFor(user.serverBalance(FiatType.EUR))
        // No USD text remains anywhere on screen once EUR is chosen.
        assertFalse(user.shows("USD"))
    }

    @Test
    fun becomingAPartnerShowsTheGeneratedKeyWithCopy() {
        val user = WalletUser()
        user.openWallet()
        user.click("Main")
        user.waitFor("Partners")
        user.root.findViewById<View>(R.id.userAreaImagePartners).performClick()
        idle()
        user.waitForScreen<PartnersPageActivity>()
        user.click("Become a partner")

        // Waits for both the key on the server and a showing dialog, so the key read next is the
        // one the dialog shows.
        waitUntil("the key dialog") { server.partnerKey(user.uid) != null && ShadowDialog.getLatestDialog()?.isShowing == true }
        val key = server.partnerKey(user.uid)
        assertTrue(dialogView().texts().contains(key))
        dialogView().withText("Copy")!!.performClick()
        idle()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy must place exactly the generated key as the clipboard's first item.
        assertEquals(key, clipboard.primaryClip!!.getItemAt(0).text.toString())
        waitForToast("Copied")
    }

    @Test
    fun developerSettingsStoreTheirFlagsAndTheRegisterFlagForcesTheNotice() {
        val user = WalletUser()
        user.openWallet()
        // Opened directly because its menu entry is offered only in test mode, which this user
        // does not have.
        user.screen.presentFragment(TeegraSettingsActivity())
        idle()
        user.waitForScreen<TeegraSettingsActivity>()
        user.root.findViewById<CheckBox>(R.id.teegraSettingsSendPaymentChecksCheckBox).performClick()
        user.root.findViewById<CheckBox>(R.id.teegraSettingsRegistrationStateCheckBox).performClick()
        // The checkboxes write their flags to LocalStorage at once; @After sets them back to
        // false.
        assertTrue(LocalStorage.takeBool("tonWalletDontSendPaymentChecks"))
        assertTrue(LocalStorage.takeBool("tonWalletEnableRegisterState"))

        val next = WalletUser()
        next.openWallet()
        // The register flag is app-wide, so a new user whose readiness the server never changed
        // still sees the notice.
        next.waitFor("Wallet not activated")
        assertFalse(next.shows("Deposit"))
    }
}
