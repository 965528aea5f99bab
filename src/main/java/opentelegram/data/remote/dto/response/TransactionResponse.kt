/*
 * Describes one transaction; only id, created, amount and operationType are non-null, while fees,
 * gas, wallets, destination, link and status may be missing.
 */
package opentelegram.data.remote.dto.response

/**
 * operationType is private, so code outside this class cannot read it.
 */
data class TransactionResponse(
    val id: String,
    val created: String,
    val amount: String,
    val fiatAmount: String?,
    val commission: String?,
    val commissionCurrency: String?,
    val gas: String?,
    val gas_currency: String?,
    val gas_fiat_amount: String?,
    val sourceWallet: String?,
    val destinationWallet: String?,
    val destinationToken: String?,
    val destinationAmount: String?,
    val destinationAmountFiat: String?,
    val comment: String?,
    val link_title: String?,
    val link_url: String?,
    private val operationType: String,
    val success: Boolean?,
    val status: String?
)
