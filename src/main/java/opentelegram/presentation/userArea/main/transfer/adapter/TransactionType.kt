package opentelegram.presentation.userArea.main.transfer.adapter

/**
 * Kinds of transaction; the last three mark pending or failed outcomes.
 */
enum class TransactionType {
    TRANSFER, // перевод
    RECEIVE,  // получение
    WITHDRAWAL, // вывод
    DEPOSIT, // ввод
    SWAP, // свап
    IN_PROGRESS, // в обработке ...
    TRANSACTION_ERROR, // ошибка транзакции
    SWAP_ERROR; // ошибка свапа
}
