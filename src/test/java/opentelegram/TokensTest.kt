/*
 * Checks the token screens under Robolectric against TestServer. It covers the token page with its
 * balance, history and action buttons; the options screen that hides, shows and pins tokens per
 * chain; the token picker each action opens; and the Receive screen with its copy and share
 * actions. Most checks tap by visible text, then compare the view tree's texts, the started
 * intents, the clipboard, toasts and the tokens table. Hidden and pinned states are written to the
 * database and show in the token list only after its page is opened again.
 */
package opentelegram

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import opentelegram.data.local.db.DBProvider
import opentelegram.presentation.userArea.main.deposit.depositmethod.DepositMethodActivity
import opentelegram.presentation.userArea.main.selecttoken.SelectTokenActivity
import opentelegram.presentation.userArea.main.tokenpage.TokenPageActivity
import opentelegram.presentation.userArea.main.tokenpage.share.ShareTokenActivity
import opentelegram.presentation.userArea.main.tokenpage.swap.TokenSwapActivity
import opentelegram.presentation.userArea.main.transfer.ChooseTransferTypeActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListActivity
import opentelegram.presentation.userArea.tokens.tokenoptions.TokenOptionsActivity
import opentelegram.utils.FiatType
import opentelegram.utils.TonLocaleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.R
import testsupport.TestServer
import testsupport.WalletUser
import testsupport.checkCell
import testsupport.idle
import testsupport.texts
import testsupport.waitUntil

/** Issue 6: token page, hide/show/pin, token picker, receive. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class TokensTest {
    /**
     * A getter, so each use reads the current TestServer.server.
     */
    private val server get() = TestServer.server

    @Before
    fun usd() {
        // Each test sets the application context and USD, so fiat values read in dollars, such as
        // "111.11$".
        ApplicationLoader.applicationContext = RuntimeEnvironment.getApplication()
        TonLocaleUtils.fiatCurrencySelected(FiatType.USD)
    }

    @Test
    fun tokenPageShowsBalanceAndHistoryAndOpensItsActions() {
        val user = WalletUser().apply { fund("ton", 10_000) }.launch().awaitOwnTokens()
        user.click("Toncoin (TON)")
        val page = user.waitForScreen<TokenPageActivity>()
        // The funding appears in the history as an incoming entry with eight decimals.
        user.waitFor("+21.36752136 TON")
        val texts = user.root.texts()
        // The balance itself shows six decimals, 21.367521, while the history keeps eight.
        assertTrue("$texts", texts.containsAll(listOf("111.11$", "21.367521 TON", "Swap", "Deposit", "Trade", "Receive", "Send", "Withdraw")))
        // indexOf gives -1 for a missing "Today", which falls outside 0 until the entry's index,
        // so a missing header fails too.
        assertTrue("Today leads the history: $texts", texts.indexOf("Today") in 0 until texts.indexOf("+21.36752136 TON"))
        // The icon loads after the page, so the test waits for the drawable.
        waitUntil("the icon") { user.root.findViewById<ImageView>(R.id.tokenPageImage).drawable != null }

        user.click("Trade")
        // Trade starts a VIEW intent for the server's trade page instead of opening a screen.
        val trade = shadowOf(user.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, trade.action)
        assertEquals(server.baseUrl + "/trade/ton", trade.dataString)

        for ((label, screen) in listOf("Swap" to TokenSwapActivity::class, "Deposit" to DepositMethodActivity::class,
            "Withdraw" to DirectionListActivity::class)) {
            user.click(label)
            waitUntil("$label opens ${screen.simpleName}") { screen.isInstance(user.screen) }
            user.screen.finishFragment()
            idle()
            // Closing each action returns to the same page instance, not a new one.
            assertTrue(user.screen === page)
        }
        // Send is checked last, since its screen is left open.
        user.click("Send")
        user.waitForScreen<ChooseTransferTypeActivity>()
    }

    @Test
    fun hideShowAndPinTokens() {
        val user = WalletUser().launch().awaitOwnTokens()
        user.click("Add tokens")
        val options = user.waitForScreen<TokenOptionsActivity>()
        val tabs = options.scrollSlidingTextTabStrip!!
        assertEquals(listOf("All", "The Open Network (TON)", "Binance Smart Chain (BEP20)", "Ethereum (ERC20)"),
            (0..3).map { tabs.getTab(it).text.toString() })
        // Tab 2 is the Binance Smart Chain list, so TON tokens disappear from view.
        tabs.getTab(2).performClick()
        idle()
        user.waitFor("Tether BEP20 (USDT)")
        assertFalse(user.shows("Toncoin (TON)"))
        // The page the tab fills shows the chain's list, in one layout however often it is filled.
        val page = options.viewPages[1]!!.fragmentView as ViewGroup
        assertTrue(page.findViewById<RecyclerView>(R.id.tokenOptionsRecycler).texts().contains("Tether BEP20 (USDT)"))

        // Unchecking BNB's cell disables it.
        user.row("BNB (BNB)").checkCell()!!.performClick()
        tabs.getTab(0).performClick()
        idle()
        // Filling the same page again keeps a single child rather than stacking layouts.
        assertEquals(1, page.childCount)
        // The attach image pins ETH.
        user.row("Ether (ETH)").findViewById<ImageView>(R.id.tokenOptionCellImageAttach).performClick()
        // Both changes are written to the tokens table as BNB disabled and ETH attached.
        waitUntil("both stored") {
            DBProvider.tokensDao!!.getAllByUid(user.uid).let { rows ->
                rows.any { it.tokenId == "BNB" && !it.isEnabled } && rows.any { it.tokenId == "ETH" && it.isAttached }
            }
        }
        options.finishFragment()
        idle()

        // The token list is loaded again when its page is opened.
        user.click("Main")
        user.click("Tokens")
        // The pinned token comes first once the list is reloaded.
        waitUntil("the pinned token on top") { user.tokenNames().firstOrNull() == "Ether (ETH)" }
        // A disabled token is left out of the list.
        assertFalse(user.shows("BNB (BNB)"))

        user.click("Add tokens")
        user.row("BNB (BNB)").checkCell()!!.performClick()
        user.screen.finishFragment()
        idle()
        user.click("Main")
        user.click("Tokens")
        // Checking BNB again brings it back after the reload.
        user.waitFor("BNB (BNB)")
    }

    @Test
    fun pickerListsOnlyTokensThatCanDoTheActionAndReturnsTheTappedOne() {
        val user = WalletUser().launch().awaitOwnTokens()
        user.click("Deposit")
        user.waitForScreen<SelectTokenActivity>()
        user.waitFor("Ether (ETH)")
        // The Deposit picker lists only tokens that can be deposited, so USDC ERC20 is absent.
        assertFalse(user.shows("USD Coin ERC20 (USDC)"))
        user.click("Ether (ETH)")
        user.waitForScreen<DepositMethodActivity>()
        user.screen.finishFragment()
        idle()
        // Closing the deposit screen returns past the picker to the main area.
        assertEquals("UserAreaActivity", user.screen.javaClass.simpleName)

        user.click("Withdraw")
        user.waitForScreen<SelectTokenActivity>()
        user.waitFor("Toncoin (TON)")
        // The Withdraw picker leaves out both ERC20 tokens.
        assertFalse(user.shows("Ether (ETH)") || user.shows("USD Coin ERC20 (USDC)"))
    }

    @Test
    fun receiveShowsTheServersAddressWithCopyAndShare() {
        val user = WalletUser().launch().awaitOwnTokens()
        user.click("Receive")
        user.waitForScreen<SelectTokenActivity>()
        user.click("Tether BEP20 (USDT)")
        user.waitForScreen<ShareTokenActivity>()
        val address = server.address(user.uid, "usdt_bep20")
        // A BEP20 address begins with 0x.
        assertTrue(address.startsWith("0x"))
        user.waitFor(address)

        user.click("Copy")
        val clipboard = user.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(address, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Copy also shows a toast, which must be the latest one.
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())

        user.click("Share")
        val chooser = shadowOf(user.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual share intent in EXTRA_INTENT, and its text is the address.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(address, share.getStringExtra(Intent.EXTRA_TEXT))

        // The token page's Receive opens the same screen for its own token.
        user.screen.finishFragment()
        idle()
        user.click("Toncoin (TON)")
        user.waitForScreen<TokenPageActivity>()
        // The token page's own Receive button opens the share screen for TON directly, without the
        // picker.
        user.root.findViewById<View>(R.id.tokenPageImageReceive).performClick()
        user.waitForScreen<ShareTokenActivity>()
        user.waitFor(server.address(user.uid, "ton"))
    }

    /** Token names in the token list, top to bottom. */
    private fun WalletUser.tokenNames(): List<String> =
        root.findViewById<RecyclerView>(R.id.tokenListRecycler).let { list ->
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.tokenCellTextName)?.text?.toString() }
        }
}
