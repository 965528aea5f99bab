/*
 * Holds one instance of each use case, created when the object is first accessed;
 * SessionController.onResumed calls accountChanged on registerUseCase whenever the account
 * differs.
 */
package opentelegram.ioc

import opentelegram.usecase.register.RegisterUseCase
import opentelegram.usecase.register.RegisterUseCaseImpl
import opentelegram.usecase.swap.SwapUseCase
import opentelegram.usecase.swap.SwapUseCaseImpl
import opentelegram.usecase.transfer.TransferUseCase
import opentelegram.usecase.transfer.TransferUseCaseImpl

object UseCaseServiceLocator {

    val transferUseCase: TransferUseCase = TransferUseCaseImpl()

    val registerUseCase: RegisterUseCase = RegisterUseCaseImpl()

    val swapUseCase: SwapUseCase = SwapUseCaseImpl()
}
