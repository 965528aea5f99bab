/*
 * Declares an empty type used for the private withdrawal token field.
 */
package opentelegram.data.remote.dto.response.withdrawal

class WithdrawalValidationTokenResponse
