package opentelegram.presentation.userArea

import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import opentelegram.data.remote.dto.response.TokenPageTokensByBlockchainResponse
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapter
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterAddNewModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterCellModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterListEmptyModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterTitleModel
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.FlickerLoadingView

class UserAreaActivity : BaseFragment() {
    private val tokenAdapter = TokenAdapter(
        onItemClick = { item, view ->
            when (item) {
                TokenAdapterAddNewModel -> {
                    presentFragment(
                        BlockchainSelectorActivity(),
                    )
                }

                is TokenAdapterCellModel -> {
                    // Opens the token screen with this token preselected for deposit.
                    presentFragment(
                        TokenActivity(
                            token = item.token,
                            blockchainName = item.blockchainName,
                            selectedDepositTokenId = item.token.id,
                        ),
                    )
                }

                is TokenAdapterTitleModel -> {
                }

                // The empty placeholder does nothing when tapped.
                TokenAdapterListEmptyModel -> {
                }


            }

        },
        onDepositButtonClick = {
            presentFragment(
                TokenDepositActivity(),
            )
        },
        onWithdrawButtonClick = {
            presentFragment(
                TokenWithdrawalActivity(),
            )
        },
        onSendButtonClick = {
            presentFragment(
                TokenSendActivity(),
            )
        },
        onSwapButtonClick = {
            presentFragment(
                TokensSwapActivity(),
            )
        },
        onNFTSendButtonClick = {
            presentFragment(
                NFTSendActivity(),
            )
        },

        )

    private object DefaultState : ScreenState()

    /**
     * Starts in DefaultState; it is the only state the toggles in this file test for.
     */
    private var screenState: ScreenState = DefaultState

    private var tokensByBlockchain: List<TokenPageTokensByBlockchainResponse>? = null

    private var tokensListRecycler: RecyclerView? = null
    private var tokensListShimmer: FlickerLoadingView? = null

    private var sendImage: ImageView? = null
    private var sendText: TextView? = null
    private var depositImage: ImageView? = null
    private var depositText: TextView? = null
    private var withdrawImage: ImageView? = null
    private var withdrawText: TextView? = null
    private var swapImage: ImageView? = null
    private var swapText: TextView? = null

    private var tokenListSendImage: ImageView? = null
    private var tokenListSendText: TextView? = null
    private var tokenListDepositImage: ImageView? = null
    private var tokenListDepositText: TextView? = null
    private var tokenListWithdrawImage: ImageView? = null
    private var tokenListWithdrawText: TextView? = null
    private var tokenListSwapImage: ImageView? = null
    private var tokenListSwapText: TextView? = null

    private var registerImage: ImageView? = null
    private var registerTitleText: TextView? = null
    private var registerText: TextView? = null
    private var registerSupportText: TextView? = null

    private var tokenListRegisterImage: ImageView? = null
    private var tokenListRegisterTitleText: TextView? = null
    private var tokenListRegisterText: TextView? = null
    private var tokenListRegisterSupportText: TextView? = null

    private var nftListRegisterImage: ImageView? = null
    private var nftListRegisterTitleText: TextView? = null
    private var nftListRegisterText: TextView? = null
    private var nftListRegisterSupportText: TextView? = null

    private var hasAvailableToDepositTokens = false

    private var hasAvailableToSwapTokens = false

    private var hasAvaialbleToWithdrawalTokens = false
    /**
     * Outside DefaultState the shimmer and list visibility are left as they are.
     */
    private fun setTokenPageLoadingState(isLoading: Boolean) {
        if (screenState is DefaultState) {
            tokensListShimmer?.isVisible = isLoading
            tokensListRecycler?.isVisible = !isLoading
        }
    }

    private fun submitGroupedTokens(tokensByBlockchain: List<TokenPageTokensByBlockchainResponse>) {
        val adapterItems = mutableListOf<TokenAdapterModel>()

        // Attached tokens of all blockchains come first, then the not attached ones
        val enabledAttachedAdapterItems = mutableListOf<TokenAdapterModel>()
        val enabledDisabledAdapterItems = mutableListOf<TokenAdapterModel>()

        tokensByBlockchain.forEach { blockchainResponse ->
            val name = blockchainResponse.name
            // A blockchain with no tokens or no name adds nothing, not even a title row.
            if (blockchainResponse.tokens.isNullOrEmpty()) return@forEach
            if (name == null) return@forEach

            val enabledAttachedTokens = mutableListOf<TokenAdapterModel>()
            val enabledDisabledTokens = mutableListOf<TokenAdapterModel>()


            val tokens = blockchainResponse.tokens

            // Tokens that are not enabled are dropped entirely; enabled ones are split by
            // isAttached.
            tokens?.forEachIndexed { index, token ->
                if (token.isEnabled) {
                    if (token.isAttached) {
                        // The title goes in once, before the first token of this group, so a
                        // blockchain can get two titles: one among attached and one among not
                        // attached.
                        if (enabledAttachedTokens.isEmpty()) {
                            enabledAttachedTokens += TokenAdapterTitleModel(
                                title = name,
                                isEnabled = true
                            )
                        }
                        enabledAttachedTokens += TokenAdapterCellModel(
                            token,
                            index == tokens.lastIndex,
                            name,
                            true,
                        )
                    } else {
                        if (enabledDisabledTokens.isEmpty()) {
                            enabledDisabledTokens += TokenAdapterTitleModel(
                                title = name,
                                isEnabled = false
                            )
                        }
                        enabledDisabledTokens += TokenAdapterCellModel(
                            token,
                            index == tokens.lastIndex,
                            name,
                            false,
                        )
                    }
                }
            }

            enabledAttachedAdapterItems.addAll(enabledAttachedTokens)
            enabledDisabledAdapterItems.addAll(enabledDisabledTokens)
        }

        // Keeps the grouping order: every attached group across all blockchains, then every not
        // attached group.
        adapterItems.addAll(enabledAttachedAdapterItems)
        adapterItems.addAll(enabledDisabledAdapterItems)
        // Stores the response as given, including blockchains skipped above.
        this.tokensByBlockchain = tokensByBlockchain

        // Reset on each submit so a new list without such tokens hides the buttons again.
        hasAvailableToDepositTokens = false
        hasAvaialbleToWithdrawalTokens = false
        hasAvailableToSwapTokens = false

        // Only cell rows carry a token; each flag turns true if any shown token allows that
        // action.
        adapterItems.forEach { adapterItem ->
            if (adapterItem is TokenAdapterCellModel) {
                val hasEnabledTokenToSend = adapterItem.token.canSend == true
                val hasEnabledTokenToDeposit = adapterItem.token.canDeposit == true
                val hasEnabledTokenToWithdraw = adapterItem.token.canWithdraw == true
                val hasEnabledTokenToSwap = adapterItem.token.canSwap == true

                if (hasEnabledTokenToDeposit) {
                    hasAvailableToDepositTokens = true
                }
                if (hasEnabledTokenToWithdraw) {
                    hasAvaialbleToWithdrawalTokens = true
                }
                if (hasEnabledTokenToSwap) {
                    hasAvailableToSwapTokens = true
                }
            }
        }


        // Action buttons follow the flags only in DefaultState; any other state shows the register
        // prompts on all three areas instead.
        if (screenState is DefaultState) {


            // Send controls stay hidden in this state whatever the tokens' canSend values are.
            sendImage?.isVisible = false
            sendText?.isVisible = false
            tokenListSendText?.isVisible = false
            tokenListSendImage?.isVisible = false

            depositText?.isVisible = hasAvailableToDepositTokens
            depositImage?.isVisible = hasAvailableToDepositTokens
            tokenListDepositImage?.isVisible = hasAvailableToDepositTokens
            tokenListDepositText?.isVisible = hasAvailableToDepositTokens

            withdrawText?.isVisible = hasAvaialbleToWithdrawalTokens
            withdrawImage?.isVisible = hasAvaialbleToWithdrawalTokens
            tokenListWithdrawImage?.isVisible = hasAvaialbleToWithdrawalTokens
            tokenListWithdrawText?.isVisible = hasAvaialbleToWithdrawalTokens

            swapText?.isVisible = hasAvailableToSwapTokens
            swapImage?.isVisible = hasAvailableToSwapTokens
            tokenListSwapImage?.isVisible = hasAvailableToSwapTokens
            tokenListSwapText?.isVisible = hasAvailableToSwapTokens
        } else {
            registerImage?.isVisible = true
            registerTitleText?.isVisible = true
            registerText?.isVisible = true
            registerSupportText?.isVisible = true

            tokenListRegisterImage?.isVisible = true
            tokenListRegisterTitleText?.isVisible = true
            tokenListRegisterText?.isVisible = true
            tokenListRegisterSupportText?.isVisible = true

            nftListRegisterImage?.isVisible = true
            nftListRegisterTitleText?.isVisible = true
            nftListRegisterText?.isVisible = true
            nftListRegisterSupportText?.isVisible = true

        }

        // Checked before the add-new row goes in, so the placeholder shows exactly when no token
        // rows were built.
        if (adapterItems.isEmpty()) {
            adapterItems.add(TokenAdapterListEmptyModel)
        }


        // The add-new row always closes the list, including after the empty placeholder.
        adapterItems += TokenAdapterAddNewModel

        tokenAdapter.submitList(
            adapterItems
        )
    }
}
