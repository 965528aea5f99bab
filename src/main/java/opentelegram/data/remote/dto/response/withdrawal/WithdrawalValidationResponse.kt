/*
 * Carries a withdrawal validation result: an id, a proceed flag, a rate, a fiat amount, gas-fee
 * estimates in coin and three currencies, and nested direction and token objects.
 */
package opentelegram.data.remote.dto.response.withdrawal

/**
 * Amounts arrive as text; private fields stay readable only inside this class.
 */
data class WithdrawalValidationResponse(
    val withdrawId: String? = null,
    val can_proceed: Boolean? = null,
    private val error_message: String? = null,
    private val destination: String? = null,
    private val direction: FiatDirection? = null,
    private val token: WithdrawalValidationTokenResponse? = null,
    val rate: String? = null,
    val fiatAmount: String? = null,
    val estimatedGasFeeCoinAmount: String? = null,
    val estimatedGasFeeCoinCurrency: String? = null,
    val estimatedGasFeeRUBAmount: String? = null,
    val estimatedGasFeeUSDAmount: String? = null,
    val estimatedGasFeeEURAmount: String? = null,
    val extraCommission: String? = null,
    val autoGasCoinAmount: String? = null,
    val currency: String? = null
)
