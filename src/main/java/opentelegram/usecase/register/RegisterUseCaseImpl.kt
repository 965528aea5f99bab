package opentelegram.usecase.register

import opentelegram.CurrentUserHelper

class RegisterUseCaseImpl : RegisterUseCase {

    /**
     * Wallet readiness may have changed while another account was active, so it is asked for again.
     */
    override fun accountChanged() {
        CurrentUserHelper.walletReadyUsers.clear()
    }
}
