/*
 * Fetches the last part of a contact's wallet for the current token and shows it on the contact
 * view. A failed response changes nothing.
 */
package opentelegram.presentation.userArea.main.transfer

import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import opentelegram.data.remote.HttpClient
import org.telegram.tgnet.TLRPC.User

class ContactWalletLoader(private val user: User, private val activity: TransferActivity) {
    suspend fun run() {
        // The first parameter keeps its default value
        val response = HttpClient.client.getWalletLastDigits(
            uid = user.id, slug = activity.token?.slug ?: ""
        )
        if (response is NetworkResponse.Success) {
            // Views must be updated on the main thread, so the update is launched on
            // Dispatchers.Main rather than run inside this suspend call.
            val scope = CoroutineScope(Dispatchers.Main)

            scope.launch {
                activity.contactView?.setContactWallet(response.body.walletLastPart ?: "")
            }
        }
    }
}
