package opentelegram.usecase.swap

interface SwapUseCase {

    /**
     * Confirms the validated swap validationId for the user clientUserId; message describes it,
     * e.g. "2.0 TON -> 3 USDT".
     */
    fun swap(clientUserId: Long, validationId: String, message: String)

}
