/*
 * Shows an NFT picker inside a bottom sheet: it inflates a fixed layout, then loads a user's NFT
 * list from the server and shows it in a vertical RecyclerView. `injectDetails` must be called to
 * store the two callbacks and start the request; the result comes back on the main thread. There
 * it becomes one header model, which carries the add-new click and up to two NFTs, followed by
 * rows of up to three NFTs each. Taps reach the stored callbacks through `cellClicked` and
 * `addNewClicked`.
 */
package opentelegram.presentation.view.bottomsheet

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.haroldadmin.cnradapter.NetworkResponse

import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.userArea.nft.NftDto
import opentelegram.presentation.userArea.nft.attachnft.adapter.AttachNftAdapter
import opentelegram.presentation.userArea.nft.attachnft.adapter.AttachNftAdapterModel
import opentelegram.presentation.userArea.nft.attachnft.adapter.AttachNftAddNewModed
import opentelegram.presentation.userArea.nft.attachnft.adapter.AttachNftModel

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ProfileActivity
import org.telegram.utils.toast

class BottomSheetNftAttachView(context: Context) : FrameLayout(context) {
    private var textView: TextView? = null
    var recycler: RecyclerView? = null
    var loader: View? = null
    /**
     * Both listeners stay null until `injectDetails` runs, so a tap before that is dropped by the
     * safe calls below.
     */
    private var addNewListener: ProfileActivity.AddNewNftCallback? = null
    private var nftSelectedListener: ProfileActivity.NftSelectedCallback? = null

    fun injectDetails(
        userId: Long,
        addNewListener: ProfileActivity.AddNewNftCallback,
        selectedNftListener: ProfileActivity.NftSelectedCallback
    ) {
        this.addNewListener = addNewListener
        this.nftSelectedListener = selectedNftListener
        // The request runs on `ioScope`, and the result is handled on `Dispatchers.Main` because
        // Android views and the adapter may only be changed on the UI thread.
        ioScope.launch {
            val response = HttpClient.client.getUserNftList(uid = userId)
            CoroutineScope(Dispatchers.Main).launch {
                // Each error kind only shows a toast through the recycler's context. Only
                // `Success` hides the loader and submits a list.
                when (response) {
                    is NetworkResponse.ServerError -> recycler?.context?.toast(BaseViewModel.serverNotRespondMessage)
                    is NetworkResponse.NetworkError -> recycler?.context?.toast(BaseViewModel.connectionErrorMessage)
                    is NetworkResponse.UnknownError -> recycler?.context?.toast(BaseViewModel.unknownErrorMessage)
                    is NetworkResponse.Success -> {
                        val data = response.body.toClientDto()
                        val list = mutableListOf<AttachNftAdapterModel>()
                        // With more than two NFTs, the first two go to the header and the rest are
                        // chunked. Otherwise the header takes the whole list, which may hold 0, 1
                        // or 2 items.
                        if (data.size > 2) {
                            val otherList = mutableListOf<NftDto>()
                            list.add(
                                AttachNftAddNewModed(
                                    onClick = { addNewClicked() },
                                    nfts = listOf(data[0], data[1])
                                )
                            )

                            // The first two items are shown in the header; the rest go in rows of three
                            data.forEachIndexed { index, nft ->
                                if (index != 0 && index != 1) {
                                    // A full row of three is flushed before the current item is
                                    // added. With 8 NFTs, indices 2–4 fill `otherList`; at index 5
                                    // the row [2,3,4] is emitted and cleared; 5–7 are then left
                                    // over.
                                    if (otherList.size > 2) {
                                        list.add(
                                            AttachNftModel(
                                                onClick = { model -> nftClicked(model) },
                                                nfts = listOf(
                                                    otherList[0],
                                                    otherList[1],
                                                    otherList[2]
                                                )
                                            )
                                        )
                                        otherList.clear()
                                    }
                                    otherList.add(nft)
                                }
                            }
                            // Emits the leftover one to three items, such as [5,6,7] in the 8-item
                            // case. The same list object is passed, not a copy.
                            if (otherList.isNotEmpty())
                                list.add(
                                    AttachNftModel(
                                        onClick = { model -> nftClicked(model) },
                                        nfts = otherList
                                    )
                                )
                        } else {
                            list.add(
                                AttachNftAddNewModed(
                                    onClick = { addNewClicked() },
                                    nfts = data
                                )
                            )
                        }
                        loader?.visibility = GONE
                        adapter.submitList(list)
                    }
                }
            }
        }
    }

    /**
     * Declared above the `init` block so it is already assigned when `initView` attaches it to the
     * recycler, since property initializers and `init` blocks run in textual order. The adapter's
     * own cell taps go to `cellClicked`.
     */
    val adapter: AttachNftAdapter = AttachNftAdapter { model ->
        cellClicked(model)
    }

    init {
        initializeView(context)
    }

    fun nftClicked(model: NftDto) {}

    /**
     * Forwards the NFT from an adapter cell tap to the callback given in `injectDetails`.
     */
    private fun cellClicked(model: NftDto) {
        nftSelectedListener?.callingBack(model)
    }

    /**
     * Called from the header model's `onClick`.
     */
    fun addNewClicked() {
        addNewListener?.callingBack()
    }

    private fun initializeView(context: Context) {
        // `inflate` with `this` as root attaches the layout to this FrameLayout, so the
        // `findViewById` calls below can find its children.
        inflate(context, R.layout.v_bottom_sheet_add_nft, this)
        textView = findViewById(R.id.vBottomSheetAddNftText)
        recycler = findViewById(R.id.vBottomSheetAddNftRecycler)
        loader = findViewById(R.id.vBottomSheetAddNftLoader)
        recycler?.setBackgroundColor(Color.TRANSPARENT)
        initView()
    }

    private fun initView() {
        textView?.apply {
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            text = LocaleController.getString(
                "TonNftSelectToAvatar",
                R.string.TonNftSelectToAvatar
            )
        }
        recycler?.apply {
            // The qualified `this` is needed because inside `apply`, a bare `adapter` would refer
            // to the RecyclerView's own property.
            adapter = this@BottomSheetNftAttachView.adapter
            layoutManager = LinearLayoutManager(this.context)
        }
    }
}
