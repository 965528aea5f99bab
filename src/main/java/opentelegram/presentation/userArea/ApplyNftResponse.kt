/*
 * Turns the network result for the NFT list into updates on UserAreaActivity. On success, the
 * items are paired into rows of two. The page's empty state is set from whether any rows exist,
 * and the rows are handed to the adapter. Each failure kind shows a toast with the matching
 * message from BaseViewModel.
 */
package opentelegram.presentation.userArea

import com.haroldadmin.cnradapter.NetworkResponse
import opentelegram.data.remote.dto.response.nft.NftListResponse
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.userArea.nft.NftDto
import org.telegram.utils.toast

fun applyNftResponse(response: NetworkResponse<NftListResponse, Unit>, activity: UserAreaActivity) {
    when (response) {
        is NetworkResponse.Success -> {
            // Group NFTs into rows of two; an odd last item is paired with null
            val nftList = response.body.toClientDto().let {
                val list = ArrayList<Pair<NftDto, NftDto?>>()
                var lastNft: NftDto? = null

                for (i in it) {
                    if (lastNft != null) {
                        // The held item becomes the left cell and the current item the right. The
                        // slot is then cleared so the next item starts a new row.
                        list.add(Pair(lastNft, i))
                        lastNft = null
                    }
                    else {
                        lastNft = i
                    }
                }

                // With items A, B, C the loop emits (A, B) and leaves C held, so this adds (C,
                // null).
                if (lastNft != null) list.add(Pair(lastNft, null))

                list
            }


            activity.apply {

                applyNftPageState(nftList.isEmpty())

                activity.nftAdapter.submitList(nftList)



            }
        }

        is NetworkResponse.NetworkError ->  {
            toast(activity, BaseViewModel.connectionErrorMessage)
        }

        is NetworkResponse.ServerError -> {
            toast(activity, BaseViewModel.serverNotRespondMessage)
        }

        is NetworkResponse.UnknownError -> {
            toast(activity, BaseViewModel.unknownErrorMessage)
        }
    }
}
