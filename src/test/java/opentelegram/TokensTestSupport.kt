package opentelegram

import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.repository.tokens.TokenList
import testsupport.TestServer
import testsupport.WalletUser
import testsupport.waitUntil

/**
 * The token list is app-wide (one repository per process): right after launch it still holds the previous test
 * user's tokens until this user's answer arrives.
 */
fun WalletUser.awaitOwnTokens() = apply {
    waitUntil("this wallet's tokens") {
        val address = TestServer.server.address(uid, "ton") ?: return@waitUntil false
        (RepositoryServiceLocator.tokensRepo.tokens.value as? TokenList)?.tokens?.any { chain ->
            chain.tokens.orEmpty().any { it.address == address }
        } == true
    }
}
