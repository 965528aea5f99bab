package opentelegram.data.remote

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Shared process-wide scope on the IO dispatcher; nothing in this file cancels it.
 */
val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
