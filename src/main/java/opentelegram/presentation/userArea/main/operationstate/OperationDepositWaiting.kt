/*
 * Operation state for a waiting deposit whose value starts null and can be set only inside this
 * class.
 */
package opentelegram.presentation.userArea.main.operationstate

class OperationDepositWaiting protected constructor() : OperationState() {
    var value: String? = null
        private set
}
