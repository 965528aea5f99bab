package opentelegram.usecase.swap

interface SwapUseCase {

    /**
     * Swaps nanoAmount of fromToken into toToken; the amount is a whole Long.
     */
    fun swap(nanoAmount: Long, fromToken: String, toToken: String)

}
