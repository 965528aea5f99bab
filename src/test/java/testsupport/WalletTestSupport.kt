package testsupport

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import opentelegram.data.local.db.OpenTelegramDataBase
import opentelegram.data.local.db.entity.PinEntity
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.telegram.messenger.UserConfig
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Cells.TextCheckCell
import org.telegram.ui.LaunchActivity
import server.WalletServer

/** The stand-in wallet backend, started once per test JVM on a free loopback port; the app is pointed at it. */
object TestServer {
    val server: WalletServer by lazy {
        WalletServer.start(0).also { System.setProperty("wallet.api.url", it.baseUrl) }
    }

    private val http = OkHttpClient()

    /** A call to the stand-in server's own HTTP API, as another client of the backend would make it. */
    fun call(uid: Long, method: String, path: String, json: String? = null): String {
        val body = json?.toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(server.baseUrl + path).header("uid", uid.toString())
            .header("partner_id", "YOUR_PARTNER_ID").method(method, body ?: if (method == "POST") ByteArray(0).toRequestBody() else null)
            .build()
        http.newCall(request).execute().use { response ->
            val text = response.body?.string() ?: ""
            assertTrue("$method $path answered ${response.code}: $text", response.isSuccessful)
            return text
        }
    }
}

private val launchedActivities = mutableListOf<LaunchActivity>()

/**
 * Screens an earlier test left open still observe the app-wide LiveData (balance, token list) and would answer
 * for their own user in this test; they are closed the way their stack unwinds, bottom first.
 */
private fun closeScreensOfEarlierTests() {
    val earlier = launchedActivities.filter { it.application !== RuntimeEnvironment.getApplication() }
    earlier.forEach { activity ->
        val stack = activity.actionBarLayout.fragmentStack
        stack.toList().forEach { it.finishFragment() }
    }
    launchedActivities -= earlier.toSet()
}

/** LiveData posts to the main thread that have not run yet. */
private val waitingPosts: MutableSet<Runnable> by lazy {
    Collections.synchronizedSet(mutableSetOf<Runnable>()).also { waiting ->
        ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
            override fun postToMainThread(runnable: Runnable) {
                waiting += runnable
                super.postToMainThread { waiting -= runnable; runnable.run() }
            }
        })
    }
}

/**
 * Robolectric empties the main looper after each test, a LiveData post still waiting there too; the app-wide
 * repositories' LiveData would then drop every later post. Such a stranded post is delivered before the next launch.
 */
private fun deliverStrandedPosts() {
    val earlier = waitingPosts.toList()
    idle()
    earlier.filter { waitingPosts.remove(it) }.forEach { it.run() }
}

private val userIds = AtomicLong(7_000_000L + System.nanoTime() % 1_000_000L * 10)

/** Runs what is due on the main thread. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main thread and the app's background work run until [condition] holds. */
fun waitUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        Thread.sleep(15)
    }
}

/** The shown texts under this view (visible TextViews and their subclasses, e.g. buttons and fields). */
fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The visible TextView under this view whose text is [text]. */
fun View.withText(text: String): TextView? = when {
    visibility != View.VISIBLE -> null
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** Taps the view under this one that shows [text]; a label inside a clickable row or button passes the tap up. */
fun View.clickText(text: String) {
    val view = withText(text)!!
    var target: View = view
    while (!target.isClickable && target.parent is View) target = target.parent as View
    assertTrue("\"$text\" is not clickable", (if (target.isClickable) target else view).performClick())
    idle()
}

/** The first switch row (TextCheckCell) under this view. */
fun View.checkCell(): TextCheckCell? = this as? TextCheckCell
    ?: (this as? ViewGroup)?.let { group -> (0 until childCount).firstNotNullOfOrNull { group.getChildAt(it).checkCell() } }

/**
 * One wallet user: a fresh uid for each test, so tests don't see each other's server or local state. [pin], when
 * set, is stored before launch, as if the user had created it earlier.
 */
class WalletUser(val pin: String? = "1234") {
    val uid = userIds.incrementAndGet()
    lateinit var launched: ActivityController<LaunchActivity>
    val activity: LaunchActivity get() = launched.get()

    /** The host starts: LaunchActivity builds the database, resumes the session and shows the wallet. */
    fun launch(): WalletUser {
        closeScreensOfEarlierTests()
        deliverStrandedPosts()
        TestServer.server
        UserConfig.getInstance(UserConfig.selectedAccount).setUser(uid, "+1555$uid", "user$uid")
        pin?.let { storePin(it) }
        launched = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        launchedActivities += launched.get()
        idle()
        return this
    }

    private fun storePin(pin: String) {
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), OpenTelegramDataBase::class.java, "open_telegram")
            .allowMainThreadQueries().build()
        db.pinDao().upsert(PinEntity(uid, pin))
        db.close()
    }

    /** The screen on top of the host's fragment stack. */
    val screen: BaseFragment get() = activity.actionBarLayout.lastFragment

    val root: View get() = activity.window.decorView

    fun shows(text: String) = root.withText(text) != null

    fun waitFor(text: String, timeoutMs: Long = 15_000) = waitUntil("\"$text\" on ${screen.javaClass.simpleName}: ${root.texts()}", timeoutMs) { shows(text) }

    fun click(text: String) {
        waitFor(text)
        root.clickText(text)
    }

    /** The list row (a direct child of a RecyclerView) that shows [text]. */
    fun row(text: String): View {
        waitFor(text)
        var row: View = root.withText(text)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    inline fun <reified T : BaseFragment> waitForScreen(): T {
        waitUntil("screen ${T::class.java.simpleName}, now ${screen.javaClass.simpleName}") { screen is T }
        return screen as T
    }

    /**
     * Gives the wallet [fiatAmount] RUB worth of [token] the way money comes in: a bank-details deposit through the
     * backend's HTTP API, paid on its payment page.
     */
    fun fund(token: String, fiatAmount: Int = 10_000) {
        TestServer.call(uid, "POST", "/api/v2/deposit/requisite",
            """{"currency":"RUB","token":"$token","fromAcc":"4111111111111111","fromFio":"TEST USER","amountIn":"$fiatAmount"}""")
        val deposit = TestServer.server.history(uid).last { it.type() == "deposit" && it.status() != "SUCCESS" }
        TestServer.call(uid, "POST", "/pay/${deposit.id()}")
    }
}
