/*
 * Drives the swap screen under Robolectric against TestServer. A funded user opens Swap from the
 * main page or from a token page, picks the target in the server's swap list, enters amounts and
 * confirms through a sheet. The test then checks the sheet's details against the server's balances
 * and history and against the token list. Rates, limits and fees come from the server, so the
 * expected numbers follow from the 5.2 USDT per TON rate and the 0.5% fee that the screens show.
 * Small helpers type into fields, read their text and wait for dialogs by a text they contain.
 */
package opentelegram

import android.app.Dialog
import android.view.View
import java.math.BigDecimal
import opentelegram.presentation.userArea.main.selecttoken.SelectTokenActivity
import opentelegram.presentation.userArea.main.story.transaction.TransactionActivity
import opentelegram.presentation.userArea.main.tokenpage.swap.TokenSwapActivity
import opentelegram.presentation.userArea.main.tokenpage.swap.swaptokenlist.SwapTokenListActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.R
import testsupport.TestServer
import testsupport.WalletUser
import testsupport.clickText
import testsupport.idle
import testsupport.texts
import testsupport.waitUntil
import testsupport.withText

/** Issue 9: swap one token for another, choose the target, flip the sides. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class SwapTest {
    /**
     * A getter, so each use reads the current TestServer.server.
     */
    private val server get() = TestServer.server

    @Before
    fun usd() {
        // Each test sets the application context and USD, so fiat values show in dollars, as in
        // "(0.27 $)".
        ApplicationLoader.applicationContext = RuntimeEnvironment.getApplication()
        TonLocaleUtils.fiatCurrencySelected(FiatType.USD)
    }

    @Test
    fun swapPaysTheServersAmountsAndShowsInHistory() {
        val user = WalletUser().apply { fund("ton", 10_000) }.launch().awaitOwnTokens()
        user.click("Swap")
        user.waitForScreen<SelectTokenActivity>()
        user.click("Toncoin (TON)")
        user.waitForScreen<TokenSwapActivity>()
        // The 10_000 funding shows as 21.36752136 TON available.
        user.waitFor("Available: 21.36752136 TON")
        user.chooseTarget()
        user.click("Tether on TON (USDT)")
        user.waitFor("1 TON = 5.2 USDT")
        assertTrue(user.shows("Minimum: 0.1 TON") && user.shows("Maximum: 10000.0 TON"))

        // Typed into the bottom field first: the percentage button still fills both fields.
        user.root.findViewById<View>(R.id.tokenSwapTextBottomValue).requestFocus()
        // 5.2 USDT in the bottom field gives 1.0 TON at 5.2 USDT per TON.
        user.type(R.id.tokenSwapTextBottomValue, "5.2")
        assertEquals("1.0", user.field(R.id.tokenSwapTextUpperValue))
        // 50% of 21.36752136 is 10.68376068 TON; times 5.2 that is 55.555555536, shown cut to
        // 55.55555553.
        user.click("50%")
        assertEquals("10.68376068", user.field(R.id.tokenSwapTextUpperValue))
        assertEquals("55.55555553", user.field(R.id.tokenSwapTextBottomValue))
        user.click("Continue")

        // The sheet's button carries a 120 s countdown in its label.
        val sheet = waitForDialog("Swap (120 s)")
        val details = sheet.window!!.decorView.texts()
        // The fee is 0.5% of 10.68376068, which is 0.0534188034, shown as 0.05341881. The received
        // amount is (10.68376068 - 0.05341881) × 5.2 = 55.277777724, cut to 55.27777772.
        listOf("Toncoin (TON)", "Tether on TON (USDT)", "1 TON = 5.2 USDT", "0.05341881 TON (0.5%)", "55.27777772 USDT")
            .forEach { assertTrue("$it in $details", it in details) }
        sheet.click("Swap (120 s)")
        waitForDialog("OK").click("OK")

        waitUntil("the swap settled") { server.history(user.uid).any { it.type == "swap" && it.status == "SUCCESS" } }
        val balances = server.balances(user.uid)
        // stripTrailingZeros lets equals ignore the server's scale; the TON left is 21.36752136 -
        // 10.68376068.
        assertEquals(BigDecimal("10.68376068"), balances["ton"]!!.stripTrailingZeros())
        assertEquals(BigDecimal("55.27777772"), balances["usdt_ton"]!!.stripTrailingZeros())
        // The list refreshes when its page is opened again (or when the 30 s balance poll sees the change).
        user.click("Main")
        user.click("Tokens")
        // The list shows six decimals, cut: 55.27777772 becomes 55.277777.
        user.waitFor("55.277777 USDT")
        user.waitFor("10.683760 TON")
        user.click("Tether on TON (USDT)")
        // The token page's history names the swap "TON to USDT".
        user.waitFor("TON to USDT")
        // Its details give the fee's fiat value at the swap's own rate.
        user.click("TON to USDT")
        user.waitForScreen<TransactionActivity>()
        // 0.05341881 × 5.2 is about 0.278, shown as 0.27.
        user.waitFor("(0.27 $)")
    }

    @Test
    fun targetListIsSearchableAndTheFlipSwapsTheSides() {
        val user = WalletUser().apply { fund("ton", 10_000) }.launch().awaitOwnTokens()
        user.click("Toncoin (TON)")
        user.click("Swap")
        user.waitForScreen<TokenSwapActivity>()
        val list = user.chooseTarget()
        user.waitFor("BNB (BNB)")
        // The source token is left out of the target list.
        assertFalse(user.shows("Toncoin (TON)"))
        val search = list.actionBar.createMenu().getItem(0)
        search.performClick()
        search.searchField.setText("bnb")
        idle()
        // After filtering by "bnb", the list holds only BNB's name and its zero balance.
        assertEquals(listOf("BNB (BNB)", "0 BNB"), user.root.findViewById<View>(R.id.swapTokenListRecycler).texts())
        user.click("BNB (BNB)")
        user.waitFor("1 TON = 0.01733333 BNB")
        user.root.findViewById<View>(R.id.tokenSwapImageRound).performClick()
        // The flipped rate is the inverse: 1 / 0.01733333 ≈ 57.6923. The user holds no BNB, so 0
        // is available.
        user.waitFor("1 BNB = 57.69230769 TON")
        assertEquals("BNB", user.field(R.id.tokenSwapUpperButtonValue))
        assertEquals("TON", user.field(R.id.tokenSwapBottomButtonValue))
        assertTrue(user.shows("Available: 0 BNB") && user.shows("Minimum: 0.005 BNB"))
    }

    @Test
    fun amountsOverTheBalanceOrOutsideTheLimitsAreRefused() {
        val user = WalletUser().apply { fund("ton", 10_000) }.launch().awaitOwnTokens()
        user.click("Toncoin (TON)")
        user.click("Swap")
        user.chooseTarget()
        user.click("Tether on TON (USDT)")
        user.waitFor("1 TON = 5.2 USDT")

        // Above the balance: Continue stays inert, nothing is asked of the server.
        user.type(R.id.tokenSwapTextUpperValue, "30")
        // 30 TON is above the 21.36752136 available.
        assertFalse(user.root.findViewById<View>(R.id.tokenSwapTextNext).isEnabled)
        user.click("Continue")
        assertTrue(user.screen is TokenSwapActivity)
        // No dialog has been shown at any point in this test.
        assertEquals(null, ShadowDialog.getLatestDialog())

        // Under the minimum: refused on the screen, nothing is asked of the server.
        user.type(R.id.tokenSwapTextUpperValue, "0.05")
        user.click("Continue")
        // 0.05 is under the 0.1 TON minimum shown for this pair.
        waitUntil("the minimum toast") { ShadowToast.getTextOfLatestToast() == "The amount is below the minimum" }
        assertTrue(user.screen is TokenSwapActivity)
        assertFalse(server.history(user.uid).any { it.type == "swap" })
        // The balance is still the full funded amount.
        assertEquals(BigDecimal("21.36752136"), server.balances(user.uid)["ton"]!!.stripTrailingZeros())
    }

    @Test
    fun aBalanceOverTheMaximumStillSwapsAnAmountWithinTheLimits() {
        // The user is funded ten times with 500_000 each.
        val user = WalletUser().apply { repeat(10) { fund("ton", 500_000) } }.launch().awaitOwnTokens()
        user.click("Toncoin (TON)")
        user.click("Swap")
        user.chooseTarget()
        user.click("Tether on TON (USDT)")
        user.type(R.id.tokenSwapTextUpperValue, "5")
        user.click("Continue")
        // Reaching the sheet is the check; nothing is swapped.
        waitForDialog("Swap (120 s)")
    }

    /** "Choose token" does nothing until the server's swap list is in, so it is tapped until the list opens. */
    private fun WalletUser.chooseTarget(): SwapTokenListActivity {
        // Each poll taps again, since taps made before the list loads do nothing.
        waitUntil("the target list") { click("Choose token"); screen is SwapTokenListActivity }
        return screen as SwapTokenListActivity
    }

    private fun WalletUser.type(id: Int, text: String) {
        // Idling lets the text listeners run before the caller reads other fields.
        root.findViewById<android.widget.EditText>(id).setText(text)
        idle()
    }

    /**
     * Reads any TextView's text, EditText included.
     */
    private fun WalletUser.field(id: Int) = root.findViewById<android.widget.TextView>(id).text.toString()

    private fun waitForDialog(text: String): Dialog {
        waitUntil("a dialog with \"$text\"") {
            // Passes only while the newest dialog is showing and holds the text somewhere in its
            // view tree.
            ShadowDialog.getLatestDialog()?.let { it.isShowing && it.window!!.decorView.withText(text) != null } == true
        }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.click(text: String) = window!!.decorView.clickText(text)
}
