/*
 * Drives the token-sending flow end to end under Robolectric against TestServer. Each test funds a
 * WalletUser, launches the app and taps through the main page, the token picker, the way of
 * sending, the transfer screen, the PIN pad and the confirmation sheet. It then checks balances,
 * history and notification counts on the server, and the payment check rows kept in the local
 * database. The helpers here find views in the front screen, wait for screens, dialogs and toasts,
 * and read each label's value from the sheet's text order. Contacts go into ContactsController
 * instance 0, which all tests share and which is emptied after each one.
 */
package opentelegram

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.room.Room
import java.io.File
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import opentelegram.data.RateUtils
import opentelegram.data.local.db.DBProvider
import opentelegram.data.local.db.OpenTelegramDataBase
import opentelegram.data.local.db.entity.PaymentCheckEntity
import opentelegram.presentation.register.checkCode.CheckCodeActivity
import opentelegram.presentation.userArea.UserAreaActivity
import opentelegram.presentation.userArea.main.gasrequired.GasRequiredActivity
import opentelegram.presentation.userArea.main.transfer.ChooseTransferTypeActivity
import opentelegram.presentation.userArea.main.transfer.TransferActivity
import opentelegram.presentation.userArea.main.transfer.selectcontact.SelectContactToTransferActivity
import opentelegram.utils.FiatType
import opentelegram.utils.TonLocaleUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.telegram.messenger.ContactsController
import org.telegram.messenger.R
import org.telegram.messenger.SendMessagesHelper
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.Components.CustomPhoneKeyboardView
import testsupport.TestServer
import testsupport.WalletUser
import testsupport.idle
import testsupport.texts
import testsupport.waitUntil
import testsupport.withText

/**
 * Sending tokens (issue 8). The payment check repository polls a check stored by a transfer 45 s later, and checks
 * already stored at launch at once; its one loop per process stays busy 45 s or more after each confirmed transfer.
 * So the payment check test takes the launch path and runs first: tests run in name order and its name sorts first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SendTest {
    /**
     * A getter, so every use reads whatever TestServer.server holds at that moment.
     */
    private val server get() = TestServer.server
    /**
     * Maps a server slug to the name the picker shows; the ticker between its parentheses also
     * builds the balance text that chooseTransfer waits for.
     */
    private val tokenNames = mapOf("ton" to "Toncoin (TON)", "usdt_ton" to "Tether on TON (USDT)")

    @After
    fun clearContacts() {
        // Without this, contacts added by one test would stay in the shared controller and show in
        // a later test's contact list.
        ContactsController.getInstance(0).contacts.clear()
    }

    private fun WalletUser.string(id: Int) = activity.getString(id)

    /**
     * getValue throws when the server reports no balance for the slug, so a missing token fails
     * here rather than as a null later.
     */
    private fun balance(uid: Long, slug: String): BigDecimal = server.balances(uid).getValue(slug)

    /**
     * compareTo ignores scale, so 1.49 and 1.4900 match where BigDecimal.equals would not.
     */
    private fun assertAmount(expected: BigDecimal, actual: BigDecimal) =
        assertTrue("expected $expected, was $actual", expected.compareTo(actual) == 0)

    /** The gas screen opens after a short pause on the main thread's clock. */
    private fun WalletUser.waitForGasScreen() = waitUntil("the gas screen, now ${screen.javaClass.simpleName}") {
        // Each poll moves the main looper's clock 100 ms forward, so the pause before the gas
        // screen elapses while waiting.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        screen is GasRequiredActivity
    }

    /** A partner of the backend with a wallet of its own. */
    private fun partner() = WalletUser().also { TestServer.call(it.uid, "GET", "/api/v1/isReady") }

    /**
     * The funding is in place before launch, so the first balance load already holds it; USD is
     * selected afterwards, so the transfer screen's fiat field reads in dollars.
     */
    private fun sender(token: String, rub: Int): WalletUser = WalletUser().also {
        it.fund(token, rub)
        it.launch()
        TonLocaleUtils.fiatCurrencySelected(FiatType.USD)
    }

    /**
     * Main page Send -> token picker -> the way of sending. The picker first shows the token list it last loaded, so
     * the pick waits for this user's balance in it.
     */
    private fun WalletUser.chooseTransfer(slug: String, way: String) {
        click(string(R.string.TonHintSend))
        // A balance such as 2.5 has a dot and goes through formatPlainString with 6; a whole 1000
        // has none and is used unchanged.
        val amount = balance(uid, slug).toPlainString().let { if (it.contains(".")) RateUtils.formatPlainString(it, 6) else it }
        // For "Toncoin (TON)" the text between the parentheses is "TON", so the wait is for the
        // balance followed by " TON"; this keeps the tap from landing on a list loaded earlier.
        waitFor("$amount ${tokenNames.getValue(slug).substringAfter("(").substringBefore(")")}")
        click(tokenNames.getValue(slug))
        waitForScreen<ChooseTransferTypeActivity>()
        click(way)
    }

    /**
     * Searches only the front screen's fragment view, so the field must belong to the screen
     * currently shown.
     */
    private fun WalletUser.field(id: Int): EditText = screen.fragmentView.findViewById(id)

    /**
     * Depth-first search that returns the first CustomPhoneKeyboardView found under this view, or
     * null when no branch holds one.
     */
    private fun View.keyboard(): CustomPhoneKeyboardView? = when (this) {
        is CustomPhoneKeyboardView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).keyboard() }
        else -> null
    }

    /** Taps Send on the transfer screen and enters the PIN. */
    private fun WalletUser.sendWithPin(label: String) {
        click(label)
        val code = waitForScreen<CheckCodeActivity>()
        // Advances the main clock 250 ms before the keypad is looked up on the code screen.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        val pad = code.fragmentView.keyboard()!!
        // Each PIN character becomes its digit by subtracting '0' (for example '7' - '0' = 7), and
        // that key is tapped; the user must have a pin, or !! throws.
        pin!!.forEach { pad.getDigitButton(it - '0').performClick() }
        idle()
    }

    /**
     * Polls until the newest dialog is showing and passes accept. The failure text carries the
     * latest toast, since a refusal toast often shows instead of the dialog. Returns that newest
     * dialog.
     */
    private fun shownDialog(what: String, accept: (Dialog) -> Boolean): Dialog {
        waitUntil("$what (last toast ${ShadowToast.getTextOfLatestToast()})") {
            ShadowDialog.getLatestDialog()?.let { it.isShowing && accept(it) } == true
        }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Returns the sheet's decor view so that its texts can be read and its buttons clicked.
     */
    private fun confirmationSheet() = shownDialog("the confirmation sheet") { it is BottomSheet }.window!!.decorView

    private fun View.clickText(text: String) {
        var target: View = withText(text) ?: throw AssertionError("no \"$text\" in ${texts()}")
        // The matched view is often a label inside a clickable row, so the walk climbs through the
        // parents until it reaches one that takes clicks.
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        idle()
    }

    private fun waitForToast(text: String) = waitUntil("toast \"$text\", last ${ShadowToast.getTextOfLatestToast()}") {
        // Only the latest toast is compared, so a toast shown earlier and already replaced does
        // not count.
        ShadowToast.getTextOfLatestToast() == text
    }

    @Test
    fun checkOfAConfirmedTransferIsSentToTheContactsChatAtLaunch() {
        val contact = partner()
        val user = WalletUser()
        user.fund("ton", 1_000)
        // A transfer to the contact, confirmed on the backend, whose check was stored before the app last closed.
        val order = TestServer.call(user.uid, "POST", "/api/v1/sendToken/validate",
            """{"token":"ton","amount":"0.5","userUid":${contact.uid}}""").substringAfter("\"order_id\":\"").substringBefore("\"")
        // The order id is the text between "order_id":" and the next quote in the validate reply.
        // Confirming it makes the backend treat the transfer as done before the app ever starts.
        TestServer.call(user.uid, "POST", "/api/v1/sendToken/confirm", """{"order_id":"$order"}""")
        // The name "open_telegram" is the database the app reads through DBProvider, so the row is
        // there at launch. Main-thread queries are allowed because the test itself runs on that
        // thread.
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), OpenTelegramDataBase::class.java, "open_telegram")
            .allowMainThreadQueries().build()
        // The creation time is in seconds: milliseconds divided by 1000.
        db.paymentCheckDao().upsert(PaymentCheckEntity(order, false, user.uid, contact.uid, "0.5", "Ann Lee",
            "Toncoin (TON)", "TON", null, (System.currentTimeMillis() / 1000).toString()))
        // Closed before launch, so the app opens the file itself.
        db.close()

        user.launch()

        // The check reaches the chat as a photo whose dialog id equals the contact's uid.
        waitUntil("the check handed to the host") { SendMessagesHelper.sentPhotos.any { it.dialogId == contact.uid } }
        val photo = SendMessagesHelper.sentPhotos.first { it.dialogId == contact.uid }
        // A nonzero length shows that the image file was actually written.
        assertTrue(File(photo.uri.path!!).length() > 0)
        // Once the check is sent, its row is deleted, leaving none for this user.
        waitUntil("the check removed") { DBProvider.paymentCheckDao!!.getAllByUserOwnerId(user.uid).isEmpty() }
    }

    @Test
    fun chooseHowToSendOpensTransferByAddressOrTheContactList() {
        val contact = TLRPC.User().apply { id = 42; first_name = "Ann"; last_name = "Lee" }
        ContactsController.getInstance(0).contacts.add(contact)
        val user = sender("ton", 1_000)

        user.chooseTransfer("ton", user.string(R.string.TonHintChooseTransferTransferByAddress))
        user.waitForScreen<TransferActivity>()
        assertTrue(user.shows("Toncoin (TON)"))
        assertTrue(user.shows(user.string(R.string.TonHintPaste)))
        // Back returns to the main area, so the second choice starts again from Send.
        user.activity.onBackPressed()
        user.waitForScreen<UserAreaActivity>()

        user.chooseTransfer("ton", user.string(R.string.TonHintChooseTransferTransferByContact))
        user.waitForScreen<SelectContactToTransferActivity>()
        user.click("Ann Lee")
        user.waitForScreen<TransferActivity>()
        // A picked contact fills the recipient, so the Paste action for an address is absent.
        assertFalse(user.shows(user.string(R.string.TonHintPaste)))
    }

    @Test
    fun sendToAnAddressMovesAmountAndFeeAndShowsOnBothSides() {
        val receiver = partner()
        val address = server.address(receiver.uid, "ton")
        val user = sender("ton", 10_000)
        val before = balance(user.uid, "ton")
        // Taken before sending, so that exactly one new notification can be asserted.
        val receiverNotices = server.notificationCount(receiver.uid)

        user.chooseTransfer("ton", user.string(R.string.TonHintChooseTransferTransferByAddress))
        val clipboard = user.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip has a leading space and a trailing newline; the exact match below shows that
        // Paste trims them.
        clipboard.setPrimaryClip(ClipData.newPlainText("address", " $address\n"))
        user.click(user.string(R.string.TonHintPaste))
        assertEquals(address, user.field(R.id.userAreaTransferEditWalletAddress).text.toString())
        user.field(R.id.cellCountInputTon).setText("1.7")
        // Typing TON updates the fiat field: 1.7 gives 8.84 and 1.5 gives 7.80, both at 5.2
        // dollars per TON with two decimals.
        assertEquals("8.84", user.field(R.id.cellCountInputRub).text.toString())
        user.field(R.id.cellCountInputTon).setText("1.5")
        assertEquals("7.80", user.field(R.id.cellCountInputRub).text.toString())
        user.field(R.id.userAreaTransferEditComment).setText("for lunch")
        // The button label carries the typed amount, so it changes with the field.
        user.sendWithPin("Send 1.5 TON")

        val sheet = confirmationSheet()
        // Each value is the text right after its label in the sheet's text order; for example,
        // "Fee" is followed by "0.01 TON".
        assertEquals(listOf(address, "0.01 TON", "for lunch", "1.5 TON"),
            listOf("To", "Fee", "Comment", "Total").map { sheet.texts()[sheet.texts().indexOf(it) + 1] })
        sheet.clickText(user.string(R.string.TonHintSend))
        // Any showing dialog other than the sheet counts as the alert that follows sending.
        shownDialog("the operation alert") { it !is BottomSheet }

        // The partner starts unfunded, so after settling its balance is exactly the 1.5 sent.
        waitUntil("the transfer settled") { balance(receiver.uid, "ton").compareTo(BigDecimal("1.5")) == 0 }
        // The sender pays the amount plus the fee: 1.5 + 0.01 = 1.51.
        assertAmount(before - BigDecimal("1.51"), balance(user.uid, "ton"))
        val sent = server.history(user.uid).last()
        assertTrue(sent.type() == "transfer" && !sent.incoming() && sent.status() == "SUCCESS" && sent.comment() == "for lunch")
        assertTrue(server.history(receiver.uid).any { it.id() == sent.id() && it.incoming() })
        assertEquals(receiverNotices + 1, server.notificationCount(receiver.uid))
        // The stored check's id is the id of the transfer in the server's history.
        waitUntil("the payment check stored") { DBProvider.paymentCheckDao!!.getAllByUserOwnerId(user.uid).any { it.id == sent.id() } }
    }

    @Test
    fun refusesAmountsAtTheMinimumOrAboveTheBalanceAndAnEmptyAddress() {
        val user = sender("ton", 1_000)
        user.chooseTransfer("ton", user.string(R.string.TonHintChooseTransferTransferByAddress))
        user.field(R.id.cellCountInputTon).setText("1")
        user.click("Send 1 TON")
        // With no address entered, Send does not lead to the PIN screen, and the transfer screen
        // stays in front.
        assertTrue(user.screen is TransferActivity)

        user.field(R.id.userAreaTransferEditWalletAddress).setText(server.address(partner().uid, "ton"))
        // 0.00015 TON is refused as a wrong sum, and 3 TON as more than the balance funded by
        // 1_000. Each refusal comes as a toast after the PIN and returns to the transfer screen.
        for ((amount, refusal) in listOf("0.00015" to R.string.TonToastWrongSum, "3" to R.string.TonToastSumSoBig)) {
            user.field(R.id.cellCountInputTon).setText(amount)
            user.sendWithPin("Send $amount TON")
            waitForToast(user.string(refusal))
            user.waitForScreen<TransferActivity>()
        }
        // Neither refused amount reached the server as a transfer.
        assertTrue(server.history(user.uid).none { it.type() == "transfer" })
    }

    @Test
    fun sendToAContactShowsItsWalletDigitsAndReachesItsWallet() {
        val contact = partner()
        ContactsController.getInstance(0).contacts.add(TLRPC.User().apply { id = contact.uid; first_name = "Ann"; last_name = "Lee" })
        val contactAddress = server.address(contact.uid, "ton")
        val user = sender("ton", 1_000)

        user.chooseTransfer("ton", user.string(R.string.TonHintChooseTransferTransferByContact))
        user.click("Ann Lee")
        // The contact's wallet shows as "*" followed by its last four characters.
        user.waitFor("*" + contactAddress.takeLast(4))
        // Focusing the fiat field first makes it drive the TON field: 2.6 / 5.2 = 0.5.
        user.field(R.id.cellCountInputRub).apply { requestFocus(); setText("2.6") }
        assertEquals("0.5", user.field(R.id.cellCountInputTon).text.toString())
        user.sendWithPin("Send 0.5 TON")
        val sheet = confirmationSheet()
        assertTrue(sheet.texts().contains(contactAddress))
        sheet.clickText(user.string(R.string.TonHintSend))

        waitUntil("the contact paid") { balance(contact.uid, "ton").compareTo(BigDecimal("0.5")) == 0 }
        waitUntil("the payment check stored") { DBProvider.paymentCheckDao!!.getAllByUserOwnerId(user.uid).isNotEmpty() }
        // single() fails if more than one check was stored.
        val check = DBProvider.paymentCheckDao!!.getAllByUserOwnerId(user.uid).single()
        // The check keeps the contact's display name in transferAddress.
        assertEquals(listOf(contact.uid, "0.5", "Ann Lee", "TON"),
            listOf(check.peerUserId, check.transferAmount, check.transferAddress, check.tokenCurrency))
    }

    @Test
    fun gasIsAskedForWhenNeededCloseCancelsAndConfirmBuysItWithTheToken() {
        val receiver = partner()
        val address = server.address(receiver.uid, "usdt_ton")
        val user = sender("usdt_ton", 1_000)
        val before = balance(user.uid, "usdt_ton")
        user.chooseTransfer("usdt_ton", user.string(R.string.TonHintChooseTransferTransferByAddress))
        user.field(R.id.userAreaTransferEditWalletAddress).setText(address)
        user.field(R.id.cellCountInputTon).setText("2")

        user.sendWithPin("Send 2 USDT")
        // USDT on TON needs TON gas this user lacks, so the gas screen opens after the PIN.
        user.waitForGasScreen()
        // Closing the gas screen cancels the send with an error toast and leaves the transfer
        // screen open.
        user.click(user.string(R.string.TonBtnClose))
        waitForToast(user.string(R.string.TonToastError))
        assertTrue(user.screen is TransferActivity)

        // After the first attempt, the send button reads Continue rather than the amount label.
        user.sendWithPin(user.string(R.string.TonHintContinue))
        user.waitForGasScreen()
        user.click(user.string(R.string.TonActionConfirmPayment))
        val sheet = confirmationSheet()
        val fee = sheet.texts()[sheet.texts().indexOf("Fee") + 1]
        // The fee text is passed as the assertion message, so a failure shows it.
        assertTrue(fee, fee.endsWith(" USDT (buys 0.01 TON gas)"))
        sheet.clickText(user.string(R.string.TonHintSend))

        waitUntil("the transfer settled") { balance(receiver.uid, "usdt_ton").compareTo(BigDecimal("2")) == 0 }
        // The fee is paid in USDT: the sender loses 2 plus the number before the fee's first
        // space, so a fee of "0.3 USDT ..." would take 2.3.
        assertAmount(before - BigDecimal("2") - BigDecimal(fee.substringBefore(" ")), balance(user.uid, "usdt_ton"))
        // The cancelled attempt left no history entry; only the confirmed one did.
        assertEquals(1, server.history(user.uid).count { it.type() == "transfer" })
    }
}
