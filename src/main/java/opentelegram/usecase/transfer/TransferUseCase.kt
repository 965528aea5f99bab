package opentelegram.usecase.transfer

interface TransferUseCase {

    /**
     * Transfers nanoTons to address along with message; the amount is a whole Long.
     */
    fun transfer(nanoTons: Long, address: String, message: String)

}
