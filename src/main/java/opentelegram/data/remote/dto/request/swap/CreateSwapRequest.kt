/*
 * Carries a swap's source, dest and amount, with amount as a Double.
 */
package opentelegram.data.remote.dto.request.swap

data class CreateSwapRequest(
    val source: String,
    val dest: String,
    val amount: Double
)
