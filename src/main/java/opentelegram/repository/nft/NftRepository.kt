/*
 * Keeps a cache of NFT-avatar flags per photo id and fills it from a remote API.
 * checkAllNftAvatarPhotos prefetches flags for a batch of photos, isUserHasNftAvatar answers from
 * the cache or falls back to a single-photo request, and nftAvatarSet reports a chosen avatar.
 * Network calls run on ioScope, and results are written to the shared map from a coroutine on the
 * main dispatcher.
 */
package opentelegram.repository.nft

import com.haroldadmin.cnradapter.NetworkResponse
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.response.nft.CheckNftAvatarListRequest
import opentelegram.data.remote.dto.response.nft.SetNftAvatarRequest
import opentelegram.data.remote.ioScope
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ProfileActivity

object NftRepository {

    /**
     * Keyed by photo id alone, so the uid of a request is not part of the key; nothing in this
     * object removes entries.
     */
    private val cachedImageStatuses = ConcurrentHashMap<Long, Boolean>()

    fun checkAllNftAvatarPhotos(
        uid: Long,
        photos: List<TLRPC.Photo>
    ) {
        val imageIds = photos.map { it.id }
        // Only query the server when at least one photo has no cached status yet
        val shouldRequestValue = imageIds.any { cachedImageStatuses[it] == null }

        // For example, three photos that are all cached skip the network call entirely.
        if(!shouldRequestValue) return

        ioScope.launch {
            val request = CheckNftAvatarListRequest(imageIds)
            val response = HttpClient.client.checkNftAvatarsList(uid = uid, request = request)
            CoroutineScope(Dispatchers.Main).launch {
                when(response) {
                    is NetworkResponse.Success -> {
                        // Only ids returned in items are stored; on failure the cache is
                        // untouched, so a later call asks again.
                        response.body.items.forEach { (imageId, status) ->
                            cachedImageStatuses[imageId] = status
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    fun isUserHasNftAvatar(
        uid: Long,
        imageId: Long,
        callback: ProfileActivity.NftAvatarOwner
    ) {

        // A cache hit calls back synchronously on the caller's thread, before this method returns.
        val value = cachedImageStatuses[imageId]
        if(value != null) {
            callback.callingBack(value)
            return
        }

        ioScope.launch {
            val response = HttpClient.client.checkIsNftAvatar(uid = uid, imageId = imageId)
            CoroutineScope(Dispatchers.Main).launch {
                when(response) {
                    is NetworkResponse.Success -> {
                        // A null flag is stored as false, so that photo is not requested again.
                        cachedImageStatuses[imageId] = response.body.isNftAvatar ?: false
                        callback.callingBack(response.body.isNftAvatar ?: false)
                    }

                    else -> {
                        // Errors are not cached, so the next call for this id retries the request.
                        callback.callingBack(false)
                    }
                }
            }
        }
    }

    fun nftAvatarSet(
        userId: Long,
        imageId: Long,
    ) {
        ioScope.launch {
            val request = SetNftAvatarRequest(imageId)
            // The response is ignored and the cache is not updated here.
            HttpClient.client.setNftAvatar(uid = userId, request = request)
        }
    }
}
