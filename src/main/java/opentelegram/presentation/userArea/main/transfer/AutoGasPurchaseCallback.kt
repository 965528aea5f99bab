/*
 * Hands the auto-gas purchase result straight to the activity's request validation as its flag.
 */
package opentelegram.presentation.userArea.main.transfer

class AutoGasPurchaseCallback(
    private val activity: TransferActivity
) : Function1<Boolean, Unit> {
    override fun invoke(purchased: Boolean) {
        activity.validateRequest(purchased)
    }
}
