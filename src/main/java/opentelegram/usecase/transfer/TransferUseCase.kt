package opentelegram.usecase.transfer

interface TransferUseCase {

    /**
     * Confirms the validated transfer orderId for the user clientId; sum describes it, e.g. "5 TON".
     */
    fun transfer(clientId: Long, orderId: String, sum: String)

}
