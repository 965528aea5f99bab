/*
 * Drives the wallet's NFT screens through real activities under Robolectric on a fixed 360x640dp
 * xhdpi configuration, with the backend from TestServer. Most tests create their NFTs through
 * mint, which posts straight to the backend's validate and confirm endpoints after funding BNB for
 * gas. Listing, details, avatar and attach-sheet tests therefore start from known data. Creating
 * an NFT through the form and confirmation sheet is tested separately, together with its refusals.
 * The private all and find helpers walk the whole view tree in order, and asynchronous loading is
 * awaited with waitUntil before any assertion.
 */
package opentelegram

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.userArea.UserAreaActivity
import opentelegram.presentation.userArea.nft.NftDto
import opentelegram.presentation.userArea.nft.create.CreateNftActivity
import opentelegram.presentation.userArea.nft.details.NftDetailsActivity
import opentelegram.presentation.view.bottomsheet.BottomSheetNftAttachView
import opentelegram.repository.nft.NftRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.telegram.messenger.MediaController
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.Components.ChatAttachAlert
import org.telegram.ui.Components.ImageUpdater
import org.telegram.ui.Components.RLottieImageView
import testsupport.TestServer
import testsupport.WalletUser
import testsupport.idle
import testsupport.texts
import testsupport.waitUntil
import testsupport.withText

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NftTest {
    private val server get() = TestServer.server

    @Test
    fun nftTabListsTheWalletsNftsInPairsOrTheEmptyState() {
        // A user with no NFTs must see the empty text and the create button.
        val empty = WalletUser().launch()
        empty.click("NFT")
        empty.waitFor("You have no NFTs yet. Create your first one.")
        assertTrue(empty.shows("Create NFT"))

        val user = WalletUser()
        // Three NFTs are minted before launch. The list groups them in pairs, so it has two
        // adapter items: [Cat, Dog] and [Fox]. Waiting for "Fox", the last one, makes sure the
        // list has loaded.
        listOf("Cat", "Dog", "Fox").forEach { mint(user, it) }
        user.launch().click("NFT")
        user.waitFor("Fox")
        // Several RecyclerViews can be in the tree, so the list is picked by its id.
        val rows = user.root.find<RecyclerView>().single { it.id == R.id.nftListRecycler }
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals(listOf("Cat", "Dog"), rows.getChildAt(0).texts())
        assertEquals(listOf("Fox"), rows.getChildAt(1).texts())
        assertFalse(user.shows("You have no NFTs yet. Create your first one."))
    }

    @Test
    fun nftDetailsShowTheNftAndTheCameraButtonMakesItTheAvatar() {
        val user = WalletUser()
        // mint always uses the BNB currency, so a price of "0.25" is expected to show as "0.25
        // BNB".
        mint(user, "Cat", "A black cat", "0.25")
        user.launch().click("NFT")
        user.click("Cat")
        val screen = user.waitForScreen<NftDetailsActivity>()
        user.waitFor("A black cat")
        assertTrue(user.shows("0.25 BNB"))
        val image = screen.fragmentView.find<ImageView>().first { it.id == R.id.itemNftDetailImage }
        // The image loads asynchronously, so the test waits for a drawable to appear.
        waitUntil("the image") { image.drawable != null }

        // The only RLottieImageView on the details screen is the camera button. Clicking it hands
        // the NFT's image to ImageUpdater as a pending edit, and confirming that edit uploads it
        // as the avatar.
        screen.fragmentView.find<RLottieImageView>().single().performClick()
        val updater = ImageUpdater.getPendingEdit()
        assertTrue(File(updater.editPath).length() > 0)
        updater.confirmEdit()
        waitUntil("the avatar recorded") { server.avatarImageIds(user.uid).isNotEmpty() }
        // The backend must record exactly one avatar image, and its id must be the current user's
        // new photo_id.
        assertEquals(listOf(UserConfig.getInstance(UserConfig.selectedAccount).currentUser.photo.photo_id), server.avatarImageIds(user.uid))
    }

    @Test
    fun createAnNftThroughTheFormAndTheSheet() {
        val user = WalletUser().launch()
        // BNB is funded so the backend can pay the creation's gas.
        user.fund("bnb")
        user.click("NFT")
        user.click("Create NFT")
        val screen = user.waitForScreen<CreateNftActivity>()
        // The picture comes back from an outside picker app.
        screen.onActivityResultFragment(1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture())))
        // find keeps tree order, so the first three EditTexts are, in order, the name, description
        // and price fields.
        val (name, desc, price) = screen.fragmentView.find<EditText>()
        name.setText("Cat")
        desc.setText("A cat")
        price.setText("0.5")
        user.click("Create")
        waitUntil("the sheet") { ShadowDialog.getLatestDialog() is BottomSheet }
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // The first and last texts of the sheet are left out. The network fee is 0.0005 BNB, but
        // the total equals the 0.5 price, so the fee is not added to the total.
        assertEquals(listOf("Name", "Cat", "Description", "A cat", "Price", "0.5 BNB", "Network fee", "0.0005 BNB", "Total", "0.5 BNB"),
            sheet.texts().drop(1).dropLast(1))
        sheet.withText("Create")!!.performClick()
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == "NFT created" }
        user.waitForScreen<UserAreaActivity>()
        user.waitFor("Cat")
        // After success the app returns to the user area, and the backend holds exactly one NFT,
        // named Cat.
        assertEquals(listOf("Cat"), server.nfts(user.uid).map { it.name() })
    }

    @Test
    fun createRefusesMissingFieldsAWrongPriceAndAWalletWithoutGas() {
        val user = WalletUser().launch()
        user.click("NFT")
        user.click("Create NFT")
        val screen = user.waitForScreen<CreateNftActivity>()
        val (name, _, price) = screen.fragmentView.find<EditText>()
        name.setText("Cat")
        price.setText("1")
        // No image has been chosen yet, so nothing is sent and no toast appears.
        user.click("Create") // no file: nothing is sent
        // The picture is picked through the attach sheet, so only the name and price checks
        // remain.
        pickPicture(user)
        name.setText(" ")
        user.click("Create") // blank name: nothing is sent
        name.setText("Cat")
        // A price of 0 gives the "Enter a valid amount" toast.
        price.setText("0")
        user.click("Create")
        price.setText("1")
        // This user was never funded with BNB, so the backend refuses the creation.
        user.click("Create") // the server refuses: no BNB for the gas
        // Exactly two toasts, the amount one and the server's refusal, prove that the
        // missing-image and blank-name clicks showed none.
        waitUntil("the server's answer") { ShadowToast.shownToastCount() == 2 }
        assertTrue(ShadowToast.showedToast("Enter a valid amount"))
        assertFalse(ShadowToast.showedToast("Enter a name") || ShadowToast.showedToast("Choose an image"))
        assertEquals("Not enough BNB for the gas fee", ShadowToast.getTextOfLatestToast())
        // The attach alert is still the latest dialog, so no confirmation sheet opened during
        // these attempts.
        assertTrue(ShadowDialog.getLatestDialog() is ChatAttachAlert)
        // No server to answer: the connection error is shown.
        System.setProperty("wallet.api.url", "http://127.0.0.1:1")
        try {
            user.click("Create")
            waitUntil("the connection error") { ShadowToast.shownToastCount() == 3 }
        } finally {
            System.setProperty("wallet.api.url", server.baseUrl)
        }
        assertEquals(BaseViewModel.connectionErrorMessage, ShadowToast.getTextOfLatestToast())
        // None of the attempts may have created an NFT on the backend.
        assertTrue(server.nfts(user.uid).isEmpty())
    }

    @Test
    fun nftAvatarBadgeAnswersFromTheServer() {
        val user = WalletUser()
        mint(user, "Cat")
        user.launch()
        // nanoTime gives an image id unlikely to clash with another run, and the id one above it
        // is never set as an avatar.
        val avatar = System.nanoTime()
        val other = avatar + 1
        TestServer.call(user.uid, "POST", "/api/v1/nft/setNftAvatar", """{"imageId":$avatar}""")
        // Both photos are checked against the backend first. The answers then arrive through
        // callbacks, so the test waits until both are in the map.
        NftRepository.checkAllNftAvatarPhotos(user.uid, listOf(photo(avatar), photo(other)))
        val answers = mutableMapOf<Long, Boolean>()
        NftRepository.isUserHasNftAvatar(user.uid, avatar) { answers[avatar] = it }
        NftRepository.isUserHasNftAvatar(user.uid, other) { answers[other] = it }
        waitUntil("both answers") { answers.size == 2 }
        assertEquals(mapOf(avatar to true, other to false), answers)
    }

    @Test
    fun attachSheetListsTheNftsAfterTheAddTileAndHandsOverTheTappedImage() {
        val user = WalletUser()
        // Six NFTs plus the add tile make seven tiles, which fill rows of three, three and one.
        listOf("A", "B", "C", "D", "E", "F").forEach { mint(user, it) }
        user.launch()
        var addNew = 0
        var chosen: NftDto? = null
        val view = BottomSheetNftAttachView(user.activity)
        view.injectDetails(user.uid, { addNew++ }, { chosen = it })
        BottomSheet.Builder(user.activity).setCustomView(view).show()
        waitUntil("the rows") { view.recycler!!.childCount == 3 }
        // Each row's tiles that show an image: the add tile and A, B; then C, D, E; then F.
        val rows = (0 until 3).map { row ->
            view.recycler!!.getChildAt(row).find<ImageView>().filter { it.visibility == View.VISIBLE && it.id != R.id.itemAttachNftRowImagePlus }
        }
        assertEquals(listOf(3, 3, 1), rows.map { it.size })
        // drop(1) skips the add tile, whose image is not a loaded preview, and waits for every NFT
        // preview.
        waitUntil("the previews") { rows.flatten().drop(1).all { it.drawable != null } }

        // The first tile of the first row is the add tile, so tapping it calls the add-new
        // callback. Index 2 in that row is B, because A sits at index 1.
        rows[0][0].performClick()
        assertEquals(1, addNew)
        rows[0][2].performClick()
        assertEquals("B", chosen!!.name)
        rows[2][0].performClick()
        assertEquals("F", chosen!!.name)
        // The chosen NFT's filePath must point to a downloaded, nonempty file.
        assertTrue(File(chosen!!.filePath!!).length() > 0)
        // A tile with no image (not loaded yet, or failed) ignores the tap.
        rows[0][1].setImageDrawable(null)
        rows[0][1].performClick()
        assertEquals("F", chosen!!.name)
    }

    /**
     * Returns the view followed by all its descendants in depth-first pre-order.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Filters all() by type and keeps tree order, which the destructuring of the form fields
     * relies on.
     */
    private inline fun <reified T : View> View.find(): List<T> = all().filterIsInstance<T>()

    /** Picks the picture in the host's attach sheet, as the user taps it and then the send button. */
    private fun pickPicture(user: WalletUser): ChatAttachAlert {
        user.click("Select file")
        val alert = ShadowDialog.getLatestDialog() as ChatAttachAlert
        // Selects the picture's path in the sheet's photo layout, as a tap on it would.
        alert.photoLayout.selectPhoto(MediaController.PhotoEntry(1, picture().path))
        alert.sendButton.performClick()
        // Idles so the send button's result reaches the form before the caller continues.
        idle()
        return alert
    }

    private fun photo(id: Long) = TLRPC.Photo().also { it.id = id }

    /**
     * Writes the PNG bytes to cat.png in the cache directory on every call and returns that file.
     */
    private fun picture(): File = File(RuntimeEnvironment.getApplication().cacheDir, "cat.png").apply { writeBytes(PNG) }

    /** Mints an NFT for [user] through the backend's own HTTP API, with gas funded by a deposit. */
    private fun mint(user: WalletUser, name: String, description: String = "", price: String = "1") {
        // Funds BNB only when the balance is missing or not positive (signum other than 1), so
        // several mints for one user fund it once.
        if (server.balances(user.uid)["bnb"]?.signum() != 1) user.fund("bnb")
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "$name.png", PNG.toRequestBody("image/png".toMediaType()))
            .addFormDataPart("name", name).addFormDataPart("description", description)
            .addFormDataPart("price", price).addFormDataPart("currency", "BNB").build()
        // The user is identified by the uid header. The multipart body carries the image, name,
        // description, price and currency.
        val request = Request.Builder().url(server.baseUrl + "/api/v1/nft/validate").header("uid", user.uid.toString())
            .post(body).build()
        val answer = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        // The operationId from the validate answer is the only thing the confirm call needs.
        val id = com.google.gson.JsonParser.parseString(answer).asJsonObject["operationId"].asString
        TestServer.call(user.uid, "POST", "/api/v1/nft/confirm", """{"operationId":"$id"}""")
    }

    companion object {
        // A 1x1 PNG.
        private val PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
        )
    }
}
