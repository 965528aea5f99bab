/*
 * Declares a single callback for reacting to a changed account.
 */
package opentelegram.usecase.register

interface RegisterUseCase {

    fun accountChanged()
}
