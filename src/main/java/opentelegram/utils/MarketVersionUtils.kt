package opentelegram.utils

/**
 * Both flags are hard-coded to true, so callers never see false.
 */
object MarketVersionUtils {

    /**
     * Flag that shows if current application assembly is for Market
     */
    fun isMarketVersion(): Boolean = true

    /**
     * Flag that shows if the button for switching to the test server is enabled
     */
    fun isTestServerButtonEnabled(): Boolean = true
}
