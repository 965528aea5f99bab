/*
 * Builds a form where the user enters a name, a description and a price, picks one image, and then
 * creates the item on a backend in two steps. The recycler adapter holds the input cells, and its
 * button row opens the attach alert. A picked image's path reaches selectedFilePath through
 * processSelectedFiles, either from the alert's delegate or from onActivityResultFragment. The
 * confirm button reads the cells by position, posts a multipart validation request on ioScope and
 * returns to the main dispatcher with the parsed reply. On success a bottom sheet lists the
 * details, and its button sends the confirm call with the returned operation id; every failure
 * ends in a toast.
 */
package opentelegram.presentation.userArea.nft.create

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.haroldadmin.cnradapter.NetworkResponse
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.request.nft.CreateNftConfirmRequest
import opentelegram.data.remote.ioScope
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.userArea.main.BaseBottomSheetOwnerActivity
import opentelegram.presentation.userArea.nft.create.adapter.CreateNftAdapter
import opentelegram.presentation.userArea.nft.create.adapter.cells.CreateNftInputCell
import opentelegram.presentation.userArea.nft.create.adapter.cells.CreateNftInputWithSelectorCell
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftAdapterModel
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftButtonModel
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftInputModel
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftInputType
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftInputWithSelectorModel
import opentelegram.presentation.view.bottomsheet.BottomSheetDetailModel
import opentelegram.presentation.view.bottomsheet.BottomSheetDetailsView
import opentelegram.utils.isRuVersion
import org.json.JSONObject
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MediaController
import org.telegram.messenger.R
import org.telegram.messenger.SendMessagesHelper
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.ChatAttachAlert
import org.telegram.utils.toast

/**
 * Screen that owns a bottom sheet; its fields keep view references and the picked file path
 * between the separate callbacks of the flow.
 */
class CreateNftActivity : BaseBottomSheetOwnerActivity() {

    /**
     * Built when the screen is constructed, from the client user id; viewCreated is called only
     * once createView has built the views.
     */
    private val vm = CreateNftViewModel(userConfig.getClientUserId())
    private val adapter = CreateNftAdapter()
    /**
     * Both view fields are assigned in createView and are null before it, so every use goes
     * through a safe call.
     */
    private var detailsRecycler: RecyclerView? = null
    private var confirmButton: TextView? = null
    /**
     * Created lazily by createChatAttachView and then reused each time the menu opens; it stays
     * null until the attach menu or an activity result first needs it.
     */
    private var chatAttachAlert: ChatAttachAlert? = null
    /**
     * Path of the most recent non-video pick; createNftClicked returns at once while it is null.
     */
    private var selectedFilePath: String? = null

    /**
     * Read by processSelectedFiles when it decides whether to enable the confirm button.
     */
    private var nameInput: String = ""
    private var priceInput: String = ""

    override fun createView(context: Context?): View? {
        // Without a context nothing is built, and the current fragmentView, possibly null, is
        // returned.
        if (context == null) return fragmentView
        initActionBar()
        fragmentView = FrameLayout(context)
        fragmentView.setOnTouchListener { _, _ -> true }
        // The FrameLayout only serves as the parent for layout parameters; with attachToRoot false
        // the inflated layout, not the frame, becomes fragmentView.
        fragmentView = LayoutInflater.from(context).run {
            inflate(R.layout.f_create_nft, fragmentView as FrameLayout, false)
        }
        // These lookups must run before initView and populateDetails, which configure the views
        // through safe calls and would silently do nothing on null.
        detailsRecycler = fragmentView.findViewById(R.id.createNftRecycler)
        confirmButton = fragmentView.findViewById(R.id.createNftConfirmText)

        initView()
        populateDetails()
        vm.viewCreated()
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // The alert exists only after the attach menu or an activity result created it, so the
        // null checks here and in onPause skip forwarding until then.
        if (chatAttachAlert != null) {
            chatAttachAlert!!.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (chatAttachAlert != null) {
            chatAttachAlert!!.onPause()
        }
    }

    /**
     * Toggles the enabled state and the background colour; the button stays on screen either way.
     */
    private fun setConfirmEnabled(enabled: Boolean) {
        confirmButton?.run {
            isEnabled = enabled
            if (enabled) {
                background = Theme.createSimpleSelectorRoundRectDrawable(
                    AndroidUtilities.dp(4f),
                    Theme.getColor(Theme.key_featuredStickers_addButton),
                    Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
                )
            } else {
                // Both selector states use the same disabled colour, so a disabled button shows no
                // pressed feedback.
                background = Theme.createSimpleSelectorRoundRectDrawable(
                    AndroidUtilities.dp(4f),
                    resources.getColor(R.color.swap_button_disabled),
                    resources.getColor(R.color.swap_button_disabled)
                )
            }
        }
    }

    /**
     * Gathers the form, validates the price and posts the validation step. It returns without any
     * message when no file is picked, the name is blank or the price cell is not bound, and with a
     * toast when the price is not a positive number.
     */
    private fun createNftClicked() {
        val filePath = selectedFilePath ?: return
        val inputFile = File(filePath)
        // The extension becomes the media subtype: "/x/photo.png" gives "png" and "image/png". A
        // path without a dot yields the whole path.
        val ext = filePath.substringAfterLast('.')
        // Positions follow the list order in populateDetails: 0 is the name, 1 the description and
        // 2 the price. A holder that is not bound comes back null, which gives an empty name or
        // skips price parsing.
        val nameHolder = detailsRecycler?.findViewHolderForAdapterPosition(0)
        val descHolder = detailsRecycler?.findViewHolderForAdapterPosition(1)
        val priceHolder = detailsRecycler?.findViewHolderForAdapterPosition(2)
        val name = (nameHolder as? CreateNftInputCell)?.inputText ?: ""
        var description: String? = (descHolder as? CreateNftInputCell)?.inputText
        // A missing or blank description becomes "", so from here on it is a non-null string.
        if (descHolder == null || description.isNullOrBlank()) description = ""
        // The price is sent in its normalized plain decimal form
        var price = ""
        val priceCell = priceHolder as? CreateNftInputWithSelectorCell
        if (priceCell != null) {
            val priceValue = priceCell.inputText
                .filterNot { it.isWhitespace() }.toString().toBigDecimalOrNull()
            if (priceValue == null) {
                toast(
                    this@CreateNftActivity, LocaleController.getString(
                        "TonToastWrongSum", R.string.TonToastWrongSum
                    )
                )
                return
            } else if (priceValue.signum() <= 0) {
                toast(
                    this@CreateNftActivity, LocaleController.getString(
                        "TonToastWrongSum", R.string.TonToastWrongSum
                    )
                )
                return
            }
            // Trailing zeros go and no exponent form is used: "1.50" becomes "1.5", "2.0" becomes
            // "2" and "0.0001" stays "0.0001".
            price = priceValue.stripTrailingZeros().toPlainString()
        }

        // A blank name, or a price left at "" because the price cell was not bound, ends the
        // method without a toast.
        if (name.isBlank() || price.isBlank()) return

        val requestBody = if (description == null) {
            MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    "file",
                    inputFile.name,
                    inputFile.asRequestBody("image/$ext".toMediaTypeOrNull())
                )
                .addFormDataPart("name", name)
                .addFormDataPart("price", price)
                .addFormDataPart("currency", "BNB")
                .build()
        } else {
            // The form carries the file part, the name, the description, which may be empty, the
            // normalized price and a fixed currency string.
            MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    "file",
                    inputFile.name,
                    inputFile.asRequestBody("image/$ext".toMediaTypeOrNull())
                )
                .addFormDataPart("name", name)
                .addFormDataPart("description", description)
                .addFormDataPart("price", price)
                .addFormDataPart("currency", "BNB")
                .build()
        }

        // apiUrlOverride replaces the default base when it is set; the uid header carries the same
        // client user id that the confirm call later sends.
        val request = Request.Builder()
            .url((HttpClient.apiUrlOverride ?: "https://backend.example") + "/api/v1/nft/validate")
            .addHeader("partner_id", "YOUR_PARTNER_ID")
            .addHeader("uid", "${userConfig.getClientUserId()}")
            .post(requestBody)
            .build()

        // execute() blocks, so the call runs on ioScope; any UI work is posted back to the main
        // dispatcher. A network failure or a reply that is not the expected JSON shows an error
        // toast.
        ioScope.launch {
            try {
                val response = HttpClient.httpClient.newCall(request).execute()
                // A reply with no body does nothing: no toast and no bottom sheet.
                response.body?.let { json ->
                    val str = json.string()
                    val jsonObject = JSONObject(str)
                    // success is read as a string and parsed strictly, so only "true" or "false"
                    // give a value and anything else gives null. getString also turns a JSON
                    // boolean true into "true".
                    val success = jsonObject.getString("success").toBooleanStrictOrNull()
                    // Each getString throws JSONException when its key is absent, so the reply
                    // must carry every field even on a failed validation; otherwise the catch
                    // shows the generic error instead of the server's message.
                    val responseBody = CreateNftValidationResponse(
                        name = jsonObject.getString("name"),
                        operationId = jsonObject.getString("operationId"),
                        description = jsonObject.getString("description"),
                        price = jsonObject.getString("price"),
                        currency = jsonObject.getString("currency"),
                        ipfsHash = jsonObject.getString("ipfsHash"),
                        gasFee = jsonObject.getString("gasFee"),
                        messageRu = jsonObject.getString("messageRu"),
                        messageEn = jsonObject.getString("messageEn"),
                    )
                    // The result is handed back to the main dispatcher, because
                    // proceedValidationResponse shows toasts or a dialog.
                    CoroutineScope(Dispatchers.Main).launch {
                        proceedValidationResponse(success, responseBody)
                    }
                }
            } catch (e: Exception) {
                // IOException or JSONException
                CoroutineScope(Dispatchers.Main).launch {
                    toast(this@CreateNftActivity, if (e is IOException) BaseViewModel.connectionErrorMessage else BaseViewModel.errorMessage)
                }
            }
        }
    }

    /**
     * Second step: confirms the validated operation on the backend and reports the result. A null
     * id shows the generic error with a suffix and sends nothing.
     */
    private fun bottomSheetButtonClicked(operationId: String?) {
        if (operationId == null) {
            toast(
                this,
                BaseViewModel.errorMessage + " orderId == null"
            )
            return
        }
        ioScope.launch {
            // The call returns a NetworkResponse value, so network and server failures come back
            // as subclasses rather than as exceptions, and each one maps to its own toast below.
            val response = HttpClient.client.createNftConfirm(
                uid = userConfig.getClientUserId(),
                request = CreateNftConfirmRequest(operationId)
            )
            CoroutineScope(Dispatchers.Main).launch {
                // The sheet is dismissed for every outcome, before any toast.
                bottomSheet?.dismiss()
                if (response is NetworkResponse.Success) {
                    // success is compared with true, so null counts as failure; the failure text
                    // uses messageRu whatever the locale and falls back to the generic error.
                    if (response.body.success == true) {
                        toast(
                            this@CreateNftActivity,
                            LocaleController.getString(
                                "TonToastNftCreateSuccessful",
                                R.string.TonToastNftCreateSuccessful
                            )
                        )
                        // Only a confirmed creation closes the screen; on every other outcome the
                        // form stays as filled in, so the user can retry.
                        finishFragment()
                    } else {
                        toast(
                            this@CreateNftActivity,
                            response.body.messageRu ?: BaseViewModel.errorMessage
                        )
                    }
                } else if (response is NetworkResponse.NetworkError) {
                    toast(
                        this@CreateNftActivity,
                        BaseViewModel.connectionErrorMessage
                    )
                } else if (response is NetworkResponse.ServerError) {
                    toast(
                        this@CreateNftActivity,
                        BaseViewModel.serverNotRespondMessage
                    )
                } else if (response is NetworkResponse.UnknownError) {
                    toast(
                        this@CreateNftActivity,
                        BaseViewModel.unknownErrorMessage
                    )
                }
            }

        }
    }

    /**
     * Both null and false take the failure branch. The message depends on locale: on the Russian
     * version messageRu is shown when present, otherwise messageEn, otherwise the generic error.
     * For example, a non-Russian build with messageEn null shows the generic error.
     */
    private fun proceedValidationResponse(
        jsonSuccess: Boolean?,
        response: CreateNftValidationResponse
    ) {
        if (jsonSuccess == true) {
            openBottomSheet(response)
        } else {
            if (isRuVersion() && response.messageRu != null) {
                toast(this, response.messageRu)
            } else if (response.messageEn != null) {
                toast(this, response.messageEn)
            } else {
                toast(this, BaseViewModel.errorMessage)
            }
        }
    }

    /**
     * Shows the validation reply for the user to confirm; it does nothing when the fragment is
     * detached from its activity.
     */
    private fun openBottomSheet(response: CreateNftValidationResponse) {
        parentActivity ?: return
        val amountWithCommission = response.price?.toBigDecimalOrNull()
        // Rows: name, description, price and gas fee, each value followed by the reply's currency.
        // A null name shows as the text "null", and a null description shows as an empty value.
        var detailsList = arrayListOf(
            BottomSheetDetailModel(
                title = LocaleController.getString(
                    "TonHintCreateNftSheetName",
                    R.string.TonHintCreateNftSheetName
                ),
                value = response.name.toString()
            ),
            BottomSheetDetailModel(
                title = LocaleController.getString(
                    "TonHintCreateNftSheetDesc",
                    R.string.TonHintCreateNftSheetDesc
                ),
                value = response.description ?: ""
            ), BottomSheetDetailModel(
                title = LocaleController.getString(
                    "TonHintCreateNftSheetPrice",
                    R.string.TonHintCreateNftSheetPrice
                ),
                value = "${response.price} ${response.currency}"
            ),
            BottomSheetDetailModel(
                title = LocaleController.getString(
                    "TonHintCreateNftSheetGas",
                    R.string.TonHintCreateNftSheetGas
                ),
                value = "${response.gasFee} ${response.currency}"
            )
        )

        // The highlighted total row shows the reply's price and currency, set in bold.
        detailsList.add(
            BottomSheetDetailModel(
                title = LocaleController.getString(
                    "TonHintTransferSheetTotal",
                    R.string.TonHintTransferSheetTotal
                ),
                value = "${response.price} ${response.currency}",
                needToHighlightTitle = true,
                boldTitle = true,
                boldValue = true
            )
        )

        val builder = BottomSheet.Builder(parentActivity)
        // bottomSheetView and bottomSheet are inherited; keeping the shown sheet in bottomSheet is
        // what lets bottomSheetButtonClicked dismiss it after the confirm call.
        bottomSheetView = BottomSheetDetailsView(parentActivity)
        bottomSheetView?.apply {
            setButtonText(
                LocaleController.getString(
                    "TonHintNftCreate",
                    R.string.TonHintNftCreate
                )
            )
            injectDetails(detailsList)
            setOnButtonClickListener {
                // The operation id is captured from this reply, so the button confirms exactly the
                // operation that was validated.
                bottomSheetButtonClicked(response.operationId)
            }
        }
        builder.setCustomView(bottomSheetView)
        builder.setUseFullWidth(true)
        builder.setUseFullscreen(true)
        bottomSheet = builder.show()
    }

    /**
     * This order fixes the adapter positions that createNftClicked reads (name 0, description 1,
     * price 2), so reordering or inserting rows changes which cell each value comes from.
     */
    private fun populateDetails() {
        val list: List<CreateNftAdapterModel> = listOf(
            CreateNftInputModel(
                CreateNftInputType.NAME,
                LocaleController.getString(
                    "TonCreateNftHintName",
                    R.string.TonCreateNftHintName
                )
            ),
            CreateNftInputModel(
                CreateNftInputType.DESC,
                LocaleController.getString(
                    "TonCreateNftHintDesc",
                    R.string.TonCreateNftHintDesc
                )
            ),
            CreateNftInputWithSelectorModel(
                CreateNftInputType.PRICE,
                LocaleController.getString(
                    "TonCreateNftHintPrice",
                    R.string.TonCreateNftHintPrice
                ),
                "BNB"
            ),
            CreateNftButtonModel(
                LocaleController.getString(
                    "TonCreateNftSelectFile",
                    R.string.TonCreateNftSelectFile
                )
            ) {
                openAttachMenu()
            }
        )
        adapter.submitList(list)
    }

    /**
     * Each non-video item overwrites selectedFilePath, so the last one in the list wins. A null
     * entry would throw on the non-null assertion.
     */
    private fun processSelectedFiles(photos: java.util.ArrayList<SendMessagesHelper.SendingMediaInfo?>) {
        if (photos.isEmpty()) {
            return
        }
        for (photo in photos) {
            if (photo!!.isVideo) {
                continue
            }
            selectedFilePath = photo.path
            // The non-short-circuit and evaluates both sides; the button is enabled only when both
            // stored inputs are non-blank, and otherwise its state is left unchanged.
            if (!nameInput.isBlank() and !priceInput.isBlank()) {
                setConfirmEnabled(true)
            }
        }
    }

    companion object {
        fun Context.resourceUri(resourceId: Int): Uri {
            val resources = this.resources
            return Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resourceId))
                .appendPath(resources.getResourceTypeName(resourceId))
                .appendPath(resources.getResourceEntryName(resourceId))
                .build()
        }
    }

    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request codes 0 and 2 only make sure the attach alert exists after an OK result;
            // code 1 with a content uri is treated as a picked image.
            0, 2 -> if (resultCode == Activity.RESULT_OK) {
                createChatAttachView()
            }

            else -> if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                val photos: java.util.ArrayList<SendMessagesHelper.SendingMediaInfo?> =
                    java.util.ArrayList<SendMessagesHelper.SendingMediaInfo?>()
                val photo: SendMessagesHelper.SendingMediaInfo = SendMessagesHelper.SendingMediaInfo()
                // The picked image is copied to a file, since the upload reads a path.
                photo.uri = data.data
                // generatePicturePath supplies the target file. If the stream cannot be opened,
                // nothing is copied, but the file's path is still used.
                photo.path = AndroidUtilities.generatePicturePath().also { file ->
                    fragmentView.context.contentResolver.openInputStream(data.data!!)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                }.absolutePath
                photos.add(photo)
                processSelectedFiles(photos)
            }
        }
    }

    /**
     * Opens the attach alert limited to a single photo, with gallery photos loaded; it does
     * nothing while the fragment has no activity.
     */
    private fun openAttachMenu() {
        if (parentActivity == null) {
            return
        }
        AndroidUtilities.hideKeyboard(fragmentView)
        createChatAttachView()
        if (chatAttachAlert != null) {
            chatAttachAlert!!.setMaxSelectedPhotos(1, false)
            chatAttachAlert!!.photoLayout?.loadGalleryPhotos()
        }
        // On API levels 21 and 22 the keyboard is hidden a second time, through the focused view.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            AndroidUtilities.hideKeyboard(fragmentView.findFocus())
        }
        if (chatAttachAlert != null) {
            // init runs before showDialog, after the photo limit and gallery loading have been
            // set.
            chatAttachAlert!!.init()
        }
        showDialog(chatAttachAlert)
    }

    private fun createChatAttachView() {
        if (parentActivity == null) {
            return
        }
        if (chatAttachAlert == null) {
            // Created at most once per screen; later calls keep the same alert and delegate.
            chatAttachAlert = ChatAttachAlert(parentActivity, this, false, false)
            chatAttachAlert?.setDelegate(object : ChatAttachAlert.ChatAttachViewDelegate {
                override fun didPressedButton(
                    button: Int,
                    arg: Boolean,
                    notify: Boolean,
                    scheduleDate: Int,
                    forwardCaption: Boolean
                ) {
                    if (parentActivity == null || chatAttachAlert == null) {
                        return
                    }
                    // Buttons 7 and 8 deliver the selection: 7 dismisses the alert first, 8 leaves
                    // it open. Any other button is passed to dismissWithButtonClick.
                    if (button == 8 || button == 7) {
                        if (button != 8) {
                            if (chatAttachAlert != null) {
                                chatAttachAlert!!.dismiss(true)
                            }
                        }
                        val photoEntries = chatAttachAlert!!.photoLayout.selectedPhotos
                        val order = chatAttachAlert!!.photoLayout.selectedPhotosOrder
                        if (!photoEntries.isEmpty()) {
                            val photos: java.util.ArrayList<SendMessagesHelper.SendingMediaInfo?> =
                                java.util.ArrayList<SendMessagesHelper.SendingMediaInfo?>()
                            // Walking selectedPhotosOrder processes items in the order they were
                            // picked; each key indexes the selectedPhotos map.
                            for (a in 0 until order.size) {
                                val photoEntry = photoEntries[order[a]] as MediaController.PhotoEntry
                                val photo: SendMessagesHelper.SendingMediaInfo =
                                    SendMessagesHelper.SendingMediaInfo()
                                // imagePath is used when it is set, otherwise the entry's path.
                                if (photoEntry.imagePath != null) {
                                    photo.path = photoEntry.imagePath
                                } else {
                                    photo.path = photoEntry.path
                                }
                                photos.add(photo)
                                // Each entry is reset once its path has been copied into the list.
                                photoEntry.reset()
                            }
                            processSelectedFiles(photos)
                        }
                    } else {
                        if (chatAttachAlert != null) {
                            chatAttachAlert!!.dismissWithButtonClick(button)
                        }
                    }
                }

                override fun doOnIdle(runnable: Runnable) {
                    // The task runs at once, on the caller's thread, rather than being deferred.
                    runnable.run()
                }

                override fun onCameraOpened() {
                    AndroidUtilities.hideKeyboard(fragmentView.findFocus())
                }

                override fun needEnterComment(): Boolean {
                    return false
                }

                override fun didSelectBot(user: TLRPC.User) {}
            })
        }
    }

    private fun initView() {
        detailsRecycler?.run {
            // The qualifier is needed because inside run, a bare adapter would refer to the
            // RecyclerView's own property.
            adapter = this@CreateNftActivity.adapter
            layoutManager = LinearLayoutManager(context)
        }
        confirmButton?.run {
            text = LocaleController.getString(
                "TonHintNftCreate",
                R.string.TonHintNftCreate
            )
            background = Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(4f),
                Theme.getColor(Theme.key_featuredStickers_addButton),
                Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
            )
            setLines(1)
            setSingleLine(true)
            gravity = Gravity.CENTER_HORIZONTAL
            ellipsize = TextUtils.TruncateAt.END
            // This second assignment replaces CENTER_HORIZONTAL, so the text is centred both ways.
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
            // Every click goes through createNftClicked, which does its own checks; the enabled
            // flag set by setConfirmEnabled controls whether clicks arrive at all.
            setOnClickListener { createNftClicked() }
        }
    }

    private fun initActionBar() {
        actionBar?.run {
            setTitle(
                LocaleController.getString(
                    "TonTitleCreateNft",
                    R.string.TonTitleCreateNft
                )
            )
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Item id -1 is handled as the back button and closes the screen.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }

    /**
     * Registers five colour bindings used when the theme changes: the screen background and four
     * action bar keys for its background, icons, title and selector.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()

        themeDescriptions.add(
            ThemeDescription(
                fragmentView, ThemeDescription.FLAG_BACKGROUND,
                null, null, null, null, Theme.key_windowBackgroundWhite
            )
        )

        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_BACKGROUND,
                null, null, null, null, Theme.key_actionBarDefault
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR,
                null, null, null, null, Theme.key_actionBarDefaultIcon
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_TITLECOLOR,
                null, null, null, null, Theme.key_actionBarDefaultTitle
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR,
                null, null, null, null, Theme.key_actionBarDefaultSelector
            )
        )
        return themeDescriptions
    }
}
