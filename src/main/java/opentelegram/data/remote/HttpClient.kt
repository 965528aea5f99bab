package opentelegram.data.remote

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.haroldadmin.cnradapter.NetworkResponseAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import opentelegram.TestModeInteractor
import opentelegram.data.local.LocalStorage
import org.telegram.utils.callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Shared process-wide scope on the IO dispatcher; nothing in this file cancels it.
 */
val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

/**
 * Holds the server settings this app reads at runtime and the shared HTTP and Retrofit clients.
 * Each setting resolves in order: the value from the last successful config response, then the
 * copy kept in LocalStorage, then an empty string.
 */
object HttpClient {
    // Each getter below runs getCachedValue on every read and keeps nothing, so a read before any
    // config has arrived can start a config request.
    private val zenApiPaymentHost get() = getCachedValue(zenApiNetworkPaymentHost, "zenPaymentHost")
    private val zenApiHeader get() = getCachedValue(zenApiNetworkHeader, "zenBaseHeader")
    private val zenApiPartnerId get() = getCachedValue(zenApiNetworkPartnerId, "zenPartnerId")
    private val zenApiSecretKey get() = getCachedValue(zenApiNetworkSecretKey, "zenApiSecretKey")
    private val zenApiMinTransferSum get() = getCachedValue(zenApiNetworkMinTransferSum, "zenApiMinTransferSumTon")
    private val zenApiApkVersion get() = getCachedValue(zenApiNetworkNewApkVersion, "zenApiNewApkVersion")
    private val zenApiDownloadUrl get() = getCachedValue(zenApiNetworkDownloadUrl, "zenApiApkDownloadUrl")
    private val zenApiCommission get() = getCachedValue(zenApiNetworkCommission, "zenApiApkCommissionTon")
    private val zenApiDepositCommission get() = getCachedValue(zenApiNetworkDepositCommission, "zenApiDepositCommissionTon")
    val zenApiInviteMessageText get() = getCachedValue(zenApiNetworkInviteMessageText, "zenApiInviteMessagetText")
    private val zenApiInviteMessageLinks get() = getCachedValue(zenApiNetworkInviteMessageLinks, "zenApiInviteMessageLinks")
    private val zenApiInviteMessageIds get() = getCachedValue(zenApiNetworkInviteMessageIds, "zenApiInviteMessageIds")
    private val zenApiCommunityUrl get() = getCachedValue(zenApiNetworkCommunityUrl, "zenApiCommunityUrl")
    val zenApiSupportUrl get() = getCachedValue(zenApiNetworkSupportUrl, "zenApiSupportUrl")

    // These are set only by a successful config response in initApiConfig. Until then they are
    // null and the getters fall back to LocalStorage.
    private var zenApiNetworkCommission: String? = null
    private var zenApiNetworkNewApkVersion: String? = null
    private var zenApiNetworkDownloadUrl: String? = null
    private var zenApiNetworkPaymentHost: String? = null
    private var zenApiNetworkPartnerId: String? = null
    private var zenApiNetworkSecretKey: String? = null
    private var zenApiNetworkMinTransferSum: String? = null
    private var zenApiNetworkDepositCommission: String? = null
    private var zenApiNetworkInviteMessageText: String? = null
    private var zenApiNetworkInviteMessageLinks: String? = null
    private var zenApiNetworkInviteMessageIds: String? = null
    private var zenApiNetworkHeader: String? = null
    private var zenApiNetworkCommunityUrl: String? = null
    private var zenApiNetworkSupportUrl: String? = null
    // This value is stored in LocalStorage but has no getter in this object.
    private var zenApiNetworkWithdrawalTimeout: String? = null

    // Level.BODY logs the headers and bodies of every request and response. This must be declared
    // above httpClient, because an object's properties are set up in the order they are written.
    private val interceptor = HttpLoggingInterceptor(BodyLoggingInterceptor())
        .setLevel(HttpLoggingInterceptor.Level.BODY)

    /**
     * The system property wallet.api.url, when set, points the app at another server (a local
     * server in runs and tests) in place of the hosts above.
     */
    val apiUrlOverride: String? get() = System.getProperty("wallet.api.url")

    // The base URL is chosen once, on first access. Changing the system property or test mode
    // afterwards has no effect on this instance. Retrofit asks converter factories in the order
    // they were added, so the scalars converter handles String and primitive bodies and Gson
    // handles everything else.
    val client: OpenTelegramApi by lazy {
        Retrofit.Builder()
            .client(httpClient)
            .baseUrl(apiUrlOverride ?: if (TestModeInteractor.checkIsTestMode()) "https://test-api.example" else "https://api.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(NetworkResponseAdapterFactory())
            .addConverterFactory(
                GsonConverterFactory.create(GsonBuilder().create())
            )
            .build()
            .create(OpenTelegramApi::class.java)
    }

    // Built when the object is first loaded and shared with client. callTimeout caps the whole
    // call at 120 s, including connection retries, even though each separate timeout could add up
    // to more.
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .callTimeout(120, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .addInterceptor(interceptor)
        .connectTimeout(120, TimeUnit.SECONDS)
        .build()

    // Set while a config request is running, so repeated calls from getCachedValue do not stack up
    // requests. Both callbacks clear it, so a failed request can be tried again later.
    private var configRequestIsBusy = false

    fun initApiConfig() {
        if (configRequestIsBusy) return

        configRequestIsBusy = true
        client.getConfig() callback {
            setOnSuccess {
                // If the body is null, nothing is assigned and values from any earlier response
                // stay in place.
                it.body()?.apply {
                    zenApiNetworkCommission = TRANSFER_AMOUNT
                    zenApiNetworkNewApkVersion = VERSION
                    zenApiNetworkDownloadUrl = APK_URL
                    zenApiNetworkPaymentHost = PAYMENT_URL
                    zenApiNetworkPartnerId = PARTNER_ID
                    zenApiNetworkSecretKey = SECRET_KEY
                    zenApiNetworkMinTransferSum = MIN_NANOTONS_TRANSFER
                    zenApiNetworkDepositCommission = DEPOSIT_COMMISSION
                    // The invite fields are cleared on every response. Their saves below are then
                    // skipped, so their getters return whatever LocalStorage already holds.
                    zenApiNetworkInviteMessageText = null
                    zenApiNetworkInviteMessageLinks = null
                    zenApiNetworkInviteMessageIds = null
                    zenApiNetworkCommunityUrl = COMMUNITY_URL
                    zenApiNetworkSupportUrl = SUPPORT_URL
                    // The header trim keeps everything before the last colon: "a:b:c" becomes
                    // "a:b", and "a" stays "a".
                    zenApiNetworkWithdrawalTimeout = WITHDRAW_CONFIRM_TIMEOUT
                    // Keep only the part of the header before its last ':'
                    zenApiNetworkHeader =
                        if (BASE_HEADER?.contains(":") == true) BASE_HEADER.substringBeforeLast(":") else BASE_HEADER

                    // Null values are never written, so a value stored by an earlier response
                    // survives. The keys match the ones the getters pass to getCachedValue, which
                    // makes these saved copies the fallback on the next start.
                    zenApiNetworkCommission?.let { LocalStorage.saveSync("zenApiApkCommissionTon", it) }
                    zenApiNetworkNewApkVersion?.let { LocalStorage.saveSync("zenApiNewApkVersion", it) }
                    zenApiNetworkDownloadUrl?.let { LocalStorage.saveSync("zenApiApkDownloadUrl", it) }
                    zenApiNetworkPaymentHost?.let { LocalStorage.save("zenPaymentHost", it) }
                    zenApiNetworkPartnerId?.let { LocalStorage.save("zenPartnerId", it) }
                    zenApiNetworkSecretKey?.let { LocalStorage.save("zenApiSecretKey", it) }
                    zenApiNetworkHeader?.let { LocalStorage.save("zenBaseHeader", it) }
                    zenApiNetworkMinTransferSum?.let { LocalStorage.save("zenApiMinTransferSumTon", it) }
                    zenApiNetworkDepositCommission?.let { LocalStorage.save("zenApiDepositCommissionTon", it) }
                    zenApiNetworkInviteMessageText?.let { LocalStorage.save("zenApiInviteMessagetText", it) }
                    zenApiNetworkInviteMessageLinks?.let { LocalStorage.save("zenApiInviteMessageLinks", it) }
                    zenApiNetworkInviteMessageIds?.let { LocalStorage.save("zenApiInviteMessageIds", it) }
                    zenApiNetworkCommunityUrl?.let { LocalStorage.save("zenApiCommunityUrl", it) }
                    zenApiNetworkSupportUrl?.let { LocalStorage.save("zenApiSupportUrl", it) }
                    zenApiNetworkWithdrawalTimeout?.let { LocalStorage.save("zenApiWithdrawalTimeout", it) }
                }
                // The flag is still cleared below, so the next read of a missing value asks again.
                if (it.body() == null) {
                    FirebaseCrashlytics.getInstance().log("Api config has empty body")
                }
                configRequestIsBusy = false
            }

            // Failures change nothing. The in-memory values and the stored values stay as they
            // were.
            setOnFailure {
                FirebaseCrashlytics.getInstance().log("Api config request failed: $it")
                configRequestIsBusy = false
            }
        }
    }

    // Network value first, then the stored one; otherwise request the config again and return ""
    private fun getCachedValue(cached: String?, key: String): String {
        // Example: cached is null and LocalStorage has no value for "zenPartnerId". initApiConfig
        // is then called (it does nothing if a request is already running), the miss is logged,
        // and "" is returned. Callers keep getting "" until a response arrives or a value is
        // stored.
        return cached
            ?: LocalStorage.takeString(key) ?: run {
                initApiConfig()
                FirebaseCrashlytics.getInstance().log("$key didnt received")
                ""
            }
    }
}
