/*
 * Forwards a token's enable and attach toggles to the tokens repository for this view model's
 * userId. Each write runs in a coroutine launched on ioScope, so the caller returns before the
 * repository call finishes.
 */
package opentelegram.presentation.userArea.tokens.tokenoptions

import kotlinx.coroutines.launch

import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.ioScope
import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.presentation.base.BaseViewModel

class TokenOptionsViewModel(userId: Long) : BaseViewModel(userId) {

    fun onTokenEnabledClicked(token: UserTokenResponse, isEnabled: Boolean) {
        // A token without an id cannot be addressed in the repository, so the toggle is dropped
        // with no callback. The holder has already changed the token's local flag before calling
        // this.
        if (token.id == null) return

        ioScope.launch {
            RepositoryServiceLocator.tokensRepo.setTokenEnabled(userId, token.id!!, isEnabled)
        }
    }

    fun onTokenAttachClicked(token: UserTokenResponse, isAttached: Boolean) {
        // Same guard as above.
        if (token.id == null) return

        ioScope.launch {
            RepositoryServiceLocator.tokensRepo.setTokenAttached(userId, token.id!!, isAttached)
        }
    }
}
