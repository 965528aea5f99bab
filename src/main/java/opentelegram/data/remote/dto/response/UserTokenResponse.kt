/*
 * Describes a user token: identity, balance, allowed actions, rates per fiat currency and
 * per-currency fiat balances.
 */
package opentelegram.data.remote.dto.response

/**
 * isEnabled and isAttached are mutable, and changing either alters hashCode, so avoid changing
 * them while the token is in a hash set or is a map key.
 */
data class UserTokenResponse(
    val id: String?,
    val currency: String?,
    val address: String?,
    val name: String?,
    val icon: String?,
    val amount: String?,
    val canSwap: Boolean?,
    val canSend: Boolean?,
    val canTrade: Boolean?,
    val canDeposit: Boolean?,
    val canWithdraw: Boolean?,
    private val canBePrimary: Boolean?,
    val rateRub: String?,
    val rateUsd: String?,
    val rateEur: String?,
    val blockchain: String?,
    val slug: String?,
    val fiatBalanceDtos: List<UserTokenBalance>?,
    val tradeUrl: String?,
    var isEnabled: Boolean,
    var isAttached: Boolean
)
