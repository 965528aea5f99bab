/*
 * Transaction direction. An IN value makes parseTransferType return RECEIVE.
 */
package opentelegram.data.remote.dto

enum class TransactionTransferType {
    IN, OUT
}
