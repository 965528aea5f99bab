/*
 * Shows the details of one NFT as a list and lets the user take an image from it as their profile
 * photo. Once the view exists, the fragment asks a view model keyed by the current user id for the
 * details of nft.id. It rebuilds the adapter's rows from each response it receives. The adapter's
 * callback hands a path to ImageUpdater for editing. When the upload finishes, didUploadPhoto
 * sends a profile photo request, refreshes the cached and stored user, passes the new photo id to
 * NftRepository.nftAvatarSet and broadcasts interface updates. The observers are attached in
 * createView and removed in onFragmentDestroy, so these two calls must stay paired.
 */
package opentelegram.presentation.userArea.nft.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import opentelegram.data.remote.dto.response.nft.NftDetailResponse
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.userArea.nft.NftDto
import opentelegram.presentation.userArea.nft.details.adapter.NftDetailsAdapter
import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailAdapterModel
import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailImageModel
import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailTextModel
import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailTitleModel
import opentelegram.repository.nft.NftRepository

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.TLRPC.InputFile
import org.telegram.tgnet.TLRPC.PhotoSize
import org.telegram.tgnet.TLRPC.TL_photos_photo
import org.telegram.tgnet.TLRPC.TL_photos_uploadProfilePhoto
import org.telegram.tgnet.TLRPC.TL_userProfilePhoto
import org.telegram.tgnet.TLRPC.VideoSize
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.ImageUpdater
import org.telegram.utils.toast

class NftDetailsActivity(private val nft: NftDto) : BaseTonWalletFragment(), ImageUpdater.ImageUpdaterDelegate {
    private var detailsRecycler: RecyclerView? = null
    private var imageUpdater: ImageUpdater? = null
    /**
     * Built while the fragment object is constructed, so the user id is read from the base
     * fragment's userConfig at that moment, not when the view is created.
     */
    private val vm = NftDetailsViewModel(userConfig.clientUserId)
    /**
     * The adapter reports a path string, which is forwarded to setAvatarClicked and from there to
     * imageUpdater.
     */
    private val adapter = NftDetailsAdapter { setAvatarClicked(it) }

    /**
     * ImageUpdater is built here, before any view exists, so the resume, pause and activity result
     * forwards below already have a target; the method returns true unconditionally.
     */
    override fun onFragmentCreate(): Boolean {
        imageUpdater = ImageUpdater(true, 0, true)
        imageUpdater?.setOpenWithFrontfaceCamera(true)
        imageUpdater?.parentFragment = this
        imageUpdater?.setDelegate(this)
        return true
    }

    override fun createView(context: Context?): View {
        // With no context, no views are built and whatever fragmentView already holds is returned.
        context ?: return fragmentView
        initActionBar()
        fragmentView = FrameLayout(context).apply {
            setOnTouchListener { _, _ -> true }
        }
        // The layout is inflated with attachToRoot false, so the FrameLayout only supplies layout
        // params; fragmentView ends up as the inflated root, and the touch-consuming FrameLayout
        // is not part of it.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_nft_details, fragmentView as FrameLayout, false)
        detailsRecycler = fragmentView?.findViewById(R.id.nftDetailsRecycler)
        // The adapter is attached and the observers registered before vm.viewCreated requests the
        // details, so the response is passed to initDetails as soon as it is posted.
        initView()
        initObservers()
        vm.viewCreated(nft.id)
        return fragmentView
    }

    private val toastObserver = Observer<String?> { toast(this, it) }
    private val nftDetailsObserver = Observer<NftDetailResponse> { initDetails(it) }

    private fun initObservers() {
        // observeForever is not tied to a lifecycle, so these observers keep receiving values and
        // keep a reference to this fragment until destroyObservers removes them.
        vm.toastMessage.observeForever(toastObserver)
        vm.nftDetails.observeForever(nftDetailsObserver)
    }

    private fun destroyObservers() {
        vm.toastMessage.removeObserver(toastObserver)
        vm.nftDetails.removeObserver(nftDetailsObserver)
    }

    override fun onFragmentDestroy() {
        // Observers are removed before the base destroy runs; the image updater is cleared
        // afterwards.
        destroyObservers()
        super.onFragmentDestroy()
        imageUpdater?.clear()
    }

    override fun onResume() {
        super.onResume()
        imageUpdater?.onResume()
    }

    override fun onPause() {
        super.onPause()
        imageUpdater?.onPause()
    }

    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result goes to imageUpdater, whatever its request code.
        imageUpdater?.onActivityResult(requestCode, resultCode, data)
    }

    override fun saveSelfArgs(args: Bundle) {
        // The picture path is saved under the key "path" only when imageUpdater currently holds
        // one.
        if (imageUpdater?.currentPicturePath != null) {
            args.putString("path", imageUpdater?.currentPicturePath)
        }
    }

    /**
     * Called when ImageUpdater finishes uploading.
     */
    override fun didUploadPhoto(
        file: InputFile?,
        video: InputFile?,
        videoStartTimestamp: Double,
        videoPath: String?,
        bigSize: PhotoSize,
        smallSize: PhotoSize,
        isVideo: Boolean,
        videoSize: VideoSize?
    ) {
        // All of the work is posted to the UI thread.
        AndroidUtilities.runOnUIThread {
            // A request is sent only when there is a photo or a video; the action bar menu is laid
            // out again in either case.
            if (file != null || video != null) {
                val req = TL_photos_uploadProfilePhoto()
                if (file != null) {
                    req.file = file
                    // Each optional field sets its own flag bit: file 1, video 2, start timestamp
                    // 4. A video-only upload therefore ends with flags 6, and one with both file
                    // and video ends with 7.
                    req.flags = req.flags or 1
                }
                if (video != null) {
                    req.video = video
                    req.flags = req.flags or 2
                    req.video_start_ts = videoStartTimestamp
                    req.flags = req.flags or 4
                }
                // The response callback is handed back to the UI thread before it touches the user
                // or storage.
                connectionsManager.sendRequest(req) { response: TLObject?, tl_error ->
                    AndroidUtilities.runOnUIThread {
                        // On error the user update is skipped, but the notifications and the
                        // config save below still run.
                        if (tl_error == null) {
                            // The user comes from messagesController first; failing that,
                            // userConfig.currentUser is used and put into the controller. If both
                            // are null, the lambda returns early, which also skips the
                            // notifications and the save.
                            var user = messagesController.getUser(userConfig.clientUserId)
                            if (user == null) {
                                user = userConfig.currentUser
                                if (user == null) {
                                    return@runOnUIThread
                                }
                                messagesController.putUser(user, false)
                            } else {
                                userConfig.currentUser = user
                            }
                            val res = response as TL_photos_photo
                            val sizes = res.photo.sizes
                            // Picks the sizes closest to 150 and 800 as the small and big photo;
                            // these locals shadow the callback's own size parameters.
                            val smallSize = FileLoader.getClosestPhotoSizeWithSize(sizes, 150)
                            val bigSize = FileLoader.getClosestPhotoSizeWithSize(sizes, 800)
                            val emojiMarkup: VideoSize? = if (!res.photo.video_sizes.isEmpty()) {
                                res.photo.video_sizes[0]
                            } else {
                                null
                            }
                            user.photo = TL_userProfilePhoto()
                            user.photo.photo_id = res.photo.id
                            NftRepository.nftAvatarSet(UserConfig.getInstance(currentAccount).currentUser.id, res.photo.id)
                            if (smallSize != null) {
                                user.photo.photo_small = smallSize.location
                            }
                            if (bigSize != null) {
                                user.photo.photo_big = bigSize.location
                            }
                            // Stored photos for the user are cleared before the updated user is
                            // written back, so storage holds only the new photo reference.
                            messagesStorage.clearUserPhotos(user.id)
                            val users = ArrayList<TLRPC.User>()
                            users.add(user)
                            messagesStorage.putUsersAndChats(users, null, false, true)
                        }
                        // These notifications and the config save run after both successful and
                        // failed requests, unless the early return above was taken.
                        notificationCenter.postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_ALL)
                        notificationCenter.postNotificationName(NotificationCenter.mainUserInfoChanged)
                        userConfig.saveConfig(true)
                    }
                }
            }
            actionBar.createMenu().requestLayout()
        }
    }

    private fun setAvatarClicked(path: String) {
        // The same path is passed as both arguments, with 0 and false.
        imageUpdater?.openPhotoForEdit(path, path, 0, false)
    }

    private fun initDetails(response: NftDetailResponse) {
        // Image, price title and price text rows are always present. A null field becomes an empty
        // string, so a null price with currency "TON" shows " TON".
        val items = arrayListOf<NftDetailAdapterModel>(
            NftDetailImageModel(response.imageUrl ?: ""),
            NftDetailTitleModel(LocaleController.getString("TonCreateNftHintPrice", R.string.TonCreateNftHintPrice)),
            NftDetailTextModel("${response.price ?: ""} ${response.currency ?: ""}")
        )
        // The description title and text are added only when the description is non-blank; a null
        // or "  " description adds neither row.
        if ((response.description ?: "").isNotBlank()) {
            items.add(NftDetailTitleModel(LocaleController.getString("TonNftDetailsDescription", R.string.TonNftDetailsDescription)))
            items.add(NftDetailTextModel(response.description ?: ""))
        }
        // Each response replaces the whole list with these rows.
        adapter.submitList(items)
    }

    private fun initView() {
        detailsRecycler?.adapter = adapter
        // The layout manager is built with default settings, which gives a vertical list.
        detailsRecycler?.layoutManager = LinearLayoutManager(detailsRecycler?.context)
    }

    private fun initActionBar() {
        actionBar?.apply {
            setTitle(nft.name)
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Item id -1 closes the fragment; every other id is ignored.
                    if (id == -1) finishFragment()
                }
            })
        }
    }

    /**
     * Registers the background and action bar colors that are applied again when the theme
     * changes.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()
        themeDescriptions.add(ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector))
        return themeDescriptions
    }
}
