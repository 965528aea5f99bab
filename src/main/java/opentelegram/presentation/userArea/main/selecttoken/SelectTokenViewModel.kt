/*
 * Exposes the repository's shared token LiveData and, on viewCreated, starts a background network
 * check of the user's tokens on ioScope; results arrive only through that LiveData.
 */
package opentelegram.presentation.userArea.main.selecttoken

import androidx.lifecycle.LiveData
import kotlinx.coroutines.launch
import opentelegram.data.remote.ioScope
import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.presentation.base.BaseViewModel
import opentelegram.repository.tokens.TokenListResponse

class SelectTokenViewModel(userId: Long) : BaseViewModel(userId) {

    val tokens: LiveData<TokenListResponse> = RepositoryServiceLocator.tokensRepo.tokens

    fun viewCreated() {
        ioScope.launch { RepositoryServiceLocator.tokensRepo.checkNetworkTokens(userId) }
    }
}
