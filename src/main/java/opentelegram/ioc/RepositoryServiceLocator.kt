/*
 * Holds one repository instance of each kind, created when the object is first accessed, so every
 * caller shares the same notification, token and payment-check objects.
 */
package opentelegram.ioc

import opentelegram.repository.notification.NotificationRepository
import opentelegram.repository.notification.NotificationRepositoryImpl
import opentelegram.repository.paymentcheck.PaymentCheckRepository
import opentelegram.repository.paymentcheck.PaymentCheckRepositoryImpl
import opentelegram.repository.tokens.TokensRepository
import opentelegram.repository.tokens.TokensRepositoryImpl

object RepositoryServiceLocator {

    val notificationRepo: NotificationRepository = NotificationRepositoryImpl()

    val tokensRepo: TokensRepository = TokensRepositoryImpl()

    val paymentCheckRepo: PaymentCheckRepository = PaymentCheckRepositoryImpl()

}
