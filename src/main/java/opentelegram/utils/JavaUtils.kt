/*
 * Finds a local network address of the requested IP family.
 */
package opentelegram.utils

import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

object JavaUtils {

    /**
     * Scans interfaces in enumeration order and returns the first non-loopback address of the
     * wanted family; returns an empty string if none matches or the scan throws, after logging the
     * error.
     */
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                val addrs = Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress

                        val isIPv4 = sAddr.indexOf(':') < 0

                        if (useIPv4) {
                            if (isIPv4) return sAddr
                        } else {
                            // IPv6 addresses lose any zone suffix after '%' and are uppercased,
                            // e.g. fe80::1%wlan0 becomes FE80::1.
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%')
                                return if (delim < 0) sAddr.uppercase(Locale.getDefault()) else sAddr.substring(0, delim)
                                    .uppercase(Locale.getDefault())
                            }
                        }

                    }
                }
            }
        } catch (e: Exception) {
            CrashlyticsLog.log("JavaUtils getIpAddress",e.toString())
        }
        return ""
    }

}
