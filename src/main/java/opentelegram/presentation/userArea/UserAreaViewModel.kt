/*
 * Exposes the token list and fiat balance LiveData from the repository locator, and refreshes
 * network tokens for this user on the IO scope.
 */
package opentelegram.presentation.userArea

import androidx.lifecycle.LiveData

import kotlinx.coroutines.launch

import opentelegram.data.remote.ioScope
import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.presentation.base.BaseViewModel
import opentelegram.repository.tokens.TokenListResponse

class UserAreaViewModel(userId: Long) : BaseViewModel(userId) {
  val tokens: LiveData<TokenListResponse> = RepositoryServiceLocator.tokensRepo.tokens
  val balance: LiveData<String> = RepositoryServiceLocator.notificationRepo.fiatBalance

  fun checkNetworkTokens() {
    // The launched job is not kept, so it cannot be cancelled or awaited from here.
    ioScope.launch {
      RepositoryServiceLocator.tokensRepo.checkNetworkTokens(userId)
    }
  }
}
