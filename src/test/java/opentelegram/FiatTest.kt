/*
 * Robolectric tests that drive a launched WalletUser through fiat deposit and withdrawal flows
 * against TestServer. They check screens, dialogs and toasts, and the server's balances and
 * history. Helpers walk the view tree to find fields, tap the app's digit pad for the PIN, read
 * the newest showing dialog and the latest toast, and list the stored deposit confirmations.
 * Expected amounts assume RUB at 468 per TON.
 */
package opentelegram

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import java.math.BigDecimal
import opentelegram.data.local.db.DBProvider
import opentelegram.data.remote.dto.response.withdrawal.FiatDirection
import opentelegram.presentation.register.checkCode.CheckCodeActivity
import opentelegram.presentation.userArea.main.BaseFiatOperationActivity
import opentelegram.presentation.userArea.main.deposit.DepositActivity
import opentelegram.presentation.userArea.main.deposit.depositmethod.DepositMethodActivity
import opentelegram.presentation.userArea.main.deposit.depositmethod.depositbydetails.DepositByDetailsActivity
import opentelegram.presentation.userArea.main.gasrequired.GasRequiredActivity
import opentelegram.presentation.userArea.main.operationstate.OperationStateActivity
import opentelegram.presentation.userArea.main.tokenpage.TokenPageActivity
import opentelegram.presentation.userArea.main.tokenpage.share.ShareTokenActivity
import opentelegram.presentation.userArea.main.withdrawal.WithdrawalActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListActivity
import opentelegram.utils.FiatType
import opentelegram.utils.TonLocaleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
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
import org.telegram.ui.Components.CustomPhoneKeyboardView
import testsupport.TestServer
import testsupport.WalletUser
import testsupport.idle
import testsupport.texts
import testsupport.waitUntil

/** Issue 10: deposit by card or bank details, payment directions, withdrawal to a card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class FiatTest {
    private val server get() = TestServer.server

    /**
     * Runs before each test. RUB is chosen so that the ₽ limits, prices and balances in the
     * expected texts hold.
     */
    @Before
    fun rubles() {
        ApplicationLoader.applicationContext = RuntimeEnvironment.getApplication()
        TonLocaleUtils.fiatCurrencySelected(FiatType.RUB)
    }

    /**
     * Pre-order walk: the view first, then each child's subtree in child order. A plain view
     * yields a one-element list.
     */
    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /**
     * Form fields in tree order. Callers destructure them by position, for example card, holder
     * and token amount on the card deposit form.
     */
    private fun WalletUser.edits() = root.all().filterIsInstance<EditText>()

    private fun WalletUser.enterPin() {
        waitForScreen<CheckCodeActivity>()
        val pad = root.all().filterIsInstance<CustomPhoneKeyboardView>().first()
        // Each PIN char is tapped on the app's digit pad; it - '0' turns the char '4' into button
        // 4. The test idles after each tap so that posted work runs.
        pin!!.forEach { pad.getDigitButton(it - '0').performClick(); idle() }
    }

    /**
     * The newest dialog still showing, or null once every shown dialog is dismissed. Tests assert
     * this null after Back or Cancel.
     */
    private fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun dialogTexts() = dialog()?.window?.decorView?.texts() ?: emptyList()

    /**
     * Matches by prefix. A timeout message lists the dialog's current texts.
     */
    private fun waitForDialog(text: String) = waitUntil("dialog with \"$text\": ${dialogTexts()}") { dialogTexts().any { it.startsWith(text) } }

    private fun dialogClick(text: String) {
        waitForDialog(text)
        var target: View = dialog()!!.window!!.decorView.all().filterIsInstance<TextView>().first { it.text.startsWith(text) }
        // Climbs from the matched label to its nearest clickable ancestor, since the label itself
        // may not take clicks.
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        idle()
    }

    /**
     * Exact match against the latest toast only; an earlier toast with the same text does not
     * count.
     */
    private fun waitForToast(text: String) = waitUntil("toast \"$text\", now ${ShadowToast.getTextOfLatestToast()}") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * getValue throws if the server holds no balance for that token.
     */
    private fun balance(user: WalletUser, token: String): BigDecimal = server.balances(user.uid).getValue(token)

    /**
     * Ids stored as awaiting deposit confirmation, read through the app's Room DAO.
     */
    private fun pending() = DBProvider.depositConfirmationDao!!.getAll().map { it.id }

    /** Main page Deposit -> TON -> By card -> Bank card RUB, with its limits loaded. */
    private fun WalletUser.openCardDeposit() {
        click("Deposit")
        click("Toncoin (TON)")
        click("By card")
        click("Bank card RUB")
        waitForScreen<DepositActivity>()
        // The minimum appears once the direction's limits are loaded, so the amount checks have
        // data.
        waitFor("Minimum: 500.00 ₽")
    }

    /** Fills the deposit form (card, holder, token amount), continues and passes the PIN. */
    private fun WalletUser.cardDepositSheet(tokens: String, card: String = "4111111111111111") {
        val (cardEdit, holder, tokenEdit) = edits()
        cardEdit.setText(card)
        holder.setText("TEST USER")
        // The token field gets focus before its text. In the test where 0.9 is typed there, the
        // RUB field then shows 421.20.
        tokenEdit.requestFocus()
        tokenEdit.setText(tokens)
        click("Continue")
        enterPin()
    }

    /**
     * Confirms the sheet (after [checkSheet]): the order is placed, its confirmation stored and its payment page
     * opened; answers the order id.
     */
    private fun WalletUser.placeCardDeposit(tokens: String, checkSheet: () -> Unit = {}): String {
        // The snapshot lets the set difference below isolate the one confirmation this order adds.
        // single() fails if none or several appear.
        val before = pending()
        cardDepositSheet(tokens)
        waitForDialog("Check the details")
        checkSheet()
        dialogClick("Deposit")
        waitUntil("the confirmation stored") { (pending() - before.toSet()).isNotEmpty() }
        val id = (pending() - before.toSet()).single()
        var opened: Intent? = null
        // nextStartedActivity hands out each started intent once, so the first non-null one is
        // kept.
        waitUntil("the payment page opened") { shadowOf(activity).nextStartedActivity?.also { opened = it } != null }
        // The payment page is the server's /pay/ path for this order id.
        assertEquals("${server.baseUrl}/pay/$id", opened!!.dataString)
        waitForDialog("Have you paid?")
        return id
    }

    /** Withdraw -> [token] (funded with 10 000 RUB) -> Bank card RUB, with its limits loaded. */
    private fun WalletUser.openWithdrawal(token: String = "Toncoin (TON)") {
        click("Withdraw")
        // The picker may first show the list it kept from an earlier user: wait for this wallet's balance.
        waitFor("10000.00₽")
        click(token)
        click("Bank card RUB")
        waitForScreen<WithdrawalActivity>()
        // A Maximum line means the limits have arrived.
        waitUntil("the limits") { root.texts().any { it.startsWith("Maximum: ") } }
    }

    private fun WalletUser.typeWithdrawal(tokens: String) {
        // The withdrawal form has two fields, card then token amount.
        val (card, tokenEdit) = edits()
        card.setText("4111111111111111")
        tokenEdit.requestFocus()
        tokenEdit.setText(tokens)
        click("Continue")
    }

    /**
     * Two routes reach the deposit method screen: Deposit on the main page then the token, and
     * Deposit on the token page. By card lists the card directions. By payment details opens its
     * form, with a minimum of 1000 ₽ against 500 ₽ by card.
     */
    @Test
    fun depositMethodOpensCardDirectionsOrBankDetails() {
        val user = WalletUser().launch()
        user.click("Deposit")
        user.click("Toncoin (TON)")
        user.waitForScreen<DepositMethodActivity>()
        user.click("By card")
        user.waitForScreen<DirectionListActivity>()
        user.waitFor("Fast payments RUB")

        user.activity.onBackPressed()
        user.click("Toncoin (TON)")
        user.waitForScreen<TokenPageActivity>()
        user.click("Deposit")
        user.waitForScreen<DepositMethodActivity>()
        user.click("By payment details")
        user.waitForScreen<DepositByDetailsActivity>()
        user.waitFor("Minimum: 1000.00 ₽")
    }

    /**
     * With crypto opens the receive screen with the address the server holds for the user's ton
     * wallet.
     */
    @Test
    fun depositWithCryptoShowsTheTokensAddress() {
        val user = WalletUser().launch()
        user.click("Deposit")
        user.click("Toncoin (TON)")
        user.click("With crypto")
        user.waitForScreen<ShareTokenActivity>()
        user.waitFor(server.address(user.uid, "ton"))
    }

    /**
     * Each currency title comes before its directions, in the order RUB, USD, EUR. Search narrows
     * the list and clearing it restores the list. A direction picked from an open withdrawal goes
     * back to that same screen.
     */
    @Test
    fun directionListIsGroupedSearchableAndHandsTheChoiceBack() {
        val user = WalletUser().launch()
        user.click("Withdraw")
        user.click("Toncoin (TON)")
        val list = user.waitForScreen<DirectionListActivity>()
        user.waitFor("SEPA transfer EUR")
        val shown = user.root.texts()
        assertEquals(listOf("RUB", "Bank card RUB", "USD", "Bank card USD", "EUR", "SEPA transfer EUR"),
            shown.subList(shown.indexOf("RUB"), shown.indexOf("SEPA transfer EUR") + 1))

        // The search item is the first menu item. The lowercase query sepa matches SEPA transfer
        // EUR and hides both bank cards.
        val search = list.actionBar.createMenu().getItem(0)
        search.toggleSearch()
        search.searchField.setText("sepa")
        idle()
        assertTrue(user.shows("SEPA transfer EUR"))
        assertTrue(!user.shows("Bank card RUB") && !user.shows("Bank card USD"))
        search.searchField.setText("")
        idle()

        user.click("Bank card RUB")
        val withdrawal = user.waitForScreen<WithdrawalActivity>()
        user.root.findViewById<View>(R.id.withdrawalDirectionIcon).performClick()
        idle()
        user.waitForScreen<DirectionListActivity>()
        user.click("Bank card USD")
        // assertSame proves the choice went back to the existing withdrawal screen, not a new one.
        assertSame(withdrawal, user.waitForScreen<WithdrawalActivity>())
        // The chosen direction is read through the private getFiatDirection by reflection.
        val direction = BaseFiatOperationActivity::class.java.getDeclaredMethod("getFiatDirection")
            .apply { isAccessible = true }.invoke(withdrawal) as FiatDirection
        assertEquals("card-usd", direction.id)
    }

    /**
     * A card order opens the payment page and stays IN_PROCESS until the server marks it paid.
     * After Confirm, the wallet is credited, the order turns SUCCESS and the stored confirmation
     * is dropped.
     */
    @Test
    fun depositByCardOpensThePaymentPageAndConfirmedPaymentCreditsTheWallet() {
        val user = WalletUser().launch()
        user.openCardDeposit()
        user.edits()[2].apply { requestFocus(); setText("0.9") }
        // At 468 RUB per TON, 0.9 × 468 = 421.20 appears in the fourth field.
        assertEquals("421.20", user.edits()[3].text.toString())
        val id = user.placeCardDeposit("10") {
            // 10 TON at 468 gives the 4680.00 RUB shown on the sheet.
            assertTrue(dialogTexts().toString(), dialogTexts().containsAll(
                listOf("4111111111111111", "Bank card RUB", "1 TON = 468.00 RUB", "4680.00 RUB")))
        }
        assertEquals("IN_PROCESS", server.history(user.uid).single { it.id() == id }.status())

        // Dismissed with Back, the question comes back when the user returns to the app from the payment page.
        dialog()!!.onBackPressed()
        idle()
        assertEquals(null, dialog())
        // Pausing and resuming the activity makes the question appear again.
        user.launched.pause().resume()
        waitForDialog("Have you paid?")

        // Marks the order paid on the test server before the user confirms.
        TestServer.call(user.uid, "POST", "/pay/$id")
        dialogClick("Confirm")
        waitForToast("Your deposit is being processed")
        // compareTo ignores scale, so 10.00 counts as TEN.
        waitUntil("the deposit credited") { balance(user, "ton").compareTo(BigDecimal.TEN) == 0 }
        assertEquals("SUCCESS", server.history(user.uid).single { it.id() == id }.status())
        waitUntil("the confirmation dropped") { id !in pending() }
    }

    /**
     * A canceled confirmation is dropped at once. An unanswered one stays stored and is sent again
     * on resume. So only the open 3 TON order is credited, giving 3 and not 5, while the canceled
     * order stays IN_PROCESS although paid.
     */
    @Test
    fun cancelDropsTheConfirmationAndAnUnansweredOneIsResentOnResume() {
        val user = WalletUser().launch()
        user.openCardDeposit()

        val canceled = user.placeCardDeposit("2")
        dialogClick("Cancel")
        waitUntil("the canceled confirmation dropped") { canceled !in pending() }

        val open = user.placeCardDeposit("3")
        TestServer.call(user.uid, "POST", "/pay/$canceled")
        TestServer.call(user.uid, "POST", "/pay/$open")
        user.launched.pause().resume()
        waitUntil("the open deposit credited on resume") { balance(user, "ton").compareTo(BigDecimal(3)) == 0 }
        waitUntil("its confirmation dropped") { open !in pending() }
        assertEquals("IN_PROCESS", server.history(user.uid).single { it.id() == canceled }.status())
    }

    /**
     * At 468 RUB per TON, 1 TON is 468 ₽, under the 500 ₽ minimum, and 1000 TON is too large. An
     * empty card passes the form but the server refuses it: an error toast appears, with no sheet
     * and no new confirmation.
     */
    @Test
    fun cardDepositRefusesAmountsOutsideTheLimitsAndAnEmptyCard() {
        val user = WalletUser().launch()
        user.openCardDeposit()
        // The card field stays empty for the limit checks; only the holder and amount are typed.
        val (_, holder, tokenEdit) = user.edits()
        holder.setText("TEST USER")
        tokenEdit.requestFocus()

        tokenEdit.setText("1")
        user.click("Continue")
        waitForToast("The amount is too small")
        tokenEdit.setText("1000")
        user.click("Continue")
        waitForToast("The amount is too large")
        assertTrue(user.screen is DepositActivity)

        val before = pending()
        user.cardDepositSheet("10", card = "")
        waitForToast("The server is not responding 200")
        assertTrue(dialog() == null)
        assertEquals(before, pending())
    }

    /**
     * 5 TON at 468 is 2340.00 RUB to pay. Showing the details places an IN_PROCESS deposit of 5.
     */
    @Test
    fun depositByBankDetailsShowsTheAccountAndAmountToPay() {
        val user = WalletUser().launch()
        user.click("Deposit")
        user.click("Toncoin (TON)")
        user.click("By payment details")
        user.waitFor("Minimum: 1000.00 ₽")
        val (card, holder, tokenEdit) = user.edits()
        card.setText("4111111111111111")
        holder.setText("TEST USER")
        tokenEdit.requestFocus()
        tokenEdit.setText("0.9")
        assertEquals("421.20", user.edits()[3].text.toString())
        tokenEdit.setText("5")
        user.click("Show payment details")

        waitForDialog("Payment details")
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(listOf("2200 7001 2345 6789", "2340.00 RUB", "You receive: 5 TON")))
        // The copied account number has no spaces, unlike the grouped one shown.
        dialog()!!.findViewById<View>(R.id.dialogDepositDetailsCopyCardImage).performClick()
        waitForToast("Copied")
        val clipboard = user.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("2200700123456789", clipboard.primaryClip!!.getItemAt(0).text)
        val order = server.history(user.uid).single { it.type() == "deposit" }
        assertEquals("IN_PROCESS", order.status())
        assertEquals(0, BigDecimal(5).compareTo(order.amount()))

        // Canceled, the details stay closed when the user comes back to the app.
        dialogClick("Cancel")
        user.launched.pause().resume()
        idle()
        assertTrue(dialog() == null)
        user.click("Show payment details")
        dialogClick("I have paid")
        user.waitForScreen<OperationStateActivity>()
        user.waitFor("Deposit complete")
        user.waitFor("5 TON has been added to your balance.")
    }

    /**
     * 2 TON at 468 is 936 RUB, and the sheet shows 926.64, which is 936 less 1%. The balance falls
     * by 2.01, and the server records a SUCCESS withdrawal to the card.
     */
    @Test
    fun withdrawalToACardIsConfirmedAndTheBalanceFalls() {
        val user = WalletUser()
        user.fund("ton")
        user.launch()
        val before = balance(user, "ton")
        user.openWithdrawal()
        user.typeWithdrawal("2")
        user.enterPin()
        waitForDialog("Check the details")
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(
            listOf("4111111111111111", "Bank card RUB", "1 TON = 468.00 RUB", "926.64 RUB")))

        dialogClick("Withdraw")
        val state = user.waitForScreen<OperationStateActivity>()
        user.waitFor("Withdrawal complete")
        // A view built again (as on a theme change) shows the result and sends nothing again.
        assertTrue(state.createView(user.activity).texts().contains("Withdrawal complete"))
        // The balance must fall by exactly 2.01; compareTo ignores scale.
        assertEquals(0, (before - BigDecimal("2.01")).compareTo(balance(user, "ton")))
        val withdrawal = server.history(user.uid).single { it.type() == "withdraw" }
        assertEquals("SUCCESS" to "4111111111111111", withdrawal.status() to withdrawal.counterparty())
    }

    /**
     * With 10 000 RUB of TON, 1 TON is too small and 30 TON, 14 040 RUB at 468, is above the
     * balance. 20 TON passes, but a second 20 TON withdrawal made directly on the server spends
     * the balance first, so confirming fails.
     */
    @Test
    fun withdrawalRefusesAmountsOutsideMinAndBalanceAndShowsCanceledWhenConfirmFails() {
        val user = WalletUser()
        user.fund("ton")
        user.launch()
        user.openWithdrawal()
        user.typeWithdrawal("1")
        waitForToast("The amount is too small")
        user.typeWithdrawal("30")
        waitForToast("The amount is too large")

        user.typeWithdrawal("20")
        user.enterPin()
        waitForDialog("Check the details")
        // The balance is spent elsewhere before the user confirms.
        val other = TestServer.call(user.uid, "POST", "/api/v1/withdraw/validate",
            """{"direction":"card-rub","destination":"4111111111111111","token":"ton","amountIn":"20","amountOut":"","autoGas":false,"ip":""}""")
        // The validate answer's withdrawId is confirmed at once, spending the balance before the
        // user's own confirm.
        TestServer.call(user.uid, "POST", "/api/v1/withdraw/confirm",
            """{"withdrawId":"${JsonParser.parseString(other).asJsonObject["withdrawId"].asString}"}""")
        dialogClick("Withdraw")
        user.waitForScreen<OperationStateActivity>()
        user.waitFor("Withdrawal failed")
        // History keeps both, in order: the direct one as SUCCESS, the user's as FAIL.
        assertEquals(listOf("SUCCESS", "FAIL"), server.history(user.uid).filter { it.type() == "withdraw" }.map { it.status() })
    }

    /**
     * A USDT withdrawal with no gas opens the gas screen. After Confirm, the sheet adds a Network
     * fee purchase line of -0.052 USDT, and the balance falls by 20 + 0.052 = 20.052.
     */
    @Test
    fun withdrawalWithoutGasAsksToBuyItAndPaysItFromTheToken() {
        val user = WalletUser()
        user.fund("usdt_ton")
        user.launch()
        val before = balance(user, "usdt_ton")
        user.openWithdrawal("Tether on TON (USDT)")
        user.typeWithdrawal("20")
        user.waitForScreen<GasRequiredActivity>()
        user.click("Confirm")
        user.enterPin()
        waitForDialog("Check the details")
        assertTrue(dialogTexts().toString(), "Network fee purchase" in dialogTexts())
        // The fee amount is the text right after its label.
        assertEquals("-0.052 USDT", dialogTexts()[dialogTexts().indexOf("Network fee purchase") + 1])

        dialogClick("Withdraw")
        user.waitFor("Withdrawal complete")
        assertEquals(0, (before - BigDecimal("20.052")).compareTo(balance(user, "usdt_ton")))
    }
}
