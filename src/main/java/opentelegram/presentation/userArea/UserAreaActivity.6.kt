package opentelegram.presentation.userArea

import opentelegram.data.remote.dto.response.TokenPageTokensByBlockchainResponse
import opentelegram.presentation.userArea.main.deposit.depositmethod.DepositMethodActivity
import opentelegram.presentation.userArea.main.selecttoken.SelectTokenActivity
import opentelegram.presentation.userArea.main.selecttoken.SelectTokenListType
import opentelegram.presentation.userArea.main.tokenpage.swap.TokenSwapActivity
import opentelegram.presentation.userArea.main.transfer.ChooseTransferTypeActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListType
import opentelegram.presentation.userArea.tokens.tokenoptions.TokenOptionsActivity
import org.telegram.ui.ActionBar.BaseFragment

class UserAreaActivity : BaseFragment() {
    private var tokensByBlockchain: List<TokenPageTokensByBlockchainResponse>? = null

    private fun sendClicked() {
        // Passing true to presentFragment removes the token picker, so back from the next screen
        // skips it.
        presentFragment(SelectTokenActivity(SelectTokenListType.SEND){ token ->
            presentFragment(ChooseTransferTypeActivity(null, token), true)
        })
    }

    private fun depositClicked() {
        // Same rule as withdrawal: a selected token without a slug opens no deposit method screen.
        presentFragment(SelectTokenActivity(SelectTokenListType.DEPOSIT){ token ->
            token.slug?.let { slug ->
                presentFragment(DepositMethodActivity(DirectionListType.DEPOSIT, selectedTokenSlug = slug, token = token), true)
            }
        })
    }

    private fun swapClicked() {
        presentFragment(SelectTokenActivity(SelectTokenListType.SWAP){ token ->
            presentFragment(TokenSwapActivity(token), true)
        })
    }

    private fun withdrawClicked() {
        // A token with no slug is dropped here, so picking it closes nothing and opens no
        // destination list.
        presentFragment(SelectTokenActivity(SelectTokenListType.WITHDRAW){ token ->
            token.slug?.let { slug ->
                presentFragment(DirectionListActivity(DirectionListType.WITHDRAWAL, selectedTokenSlug = slug, token = token), true)
            }
        })
    }

    private fun tokenOptionClicked(){
        // Copy the mutable property into a local so the null check below smart-casts it; a
        // property read could change between check and use.
        val tokensByBlockchain = tokensByBlockchain
        // A null or empty list opens nothing.
        if (!tokensByBlockchain.isNullOrEmpty()){
            presentFragment(TokenOptionsActivity(tokensByBlockchain))
        }
    }
}
