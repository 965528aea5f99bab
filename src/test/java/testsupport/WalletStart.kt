package testsupport

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.telegram.ui.LaunchActivity

/**
 * The README's start (start.sh runs it): the host launcher shows the wallet against the server that the system
 * property wallet.api.url names, prints the texts on screen and writes target/wallet.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WalletStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val root = activity.window.decorView
        var shown = root.texts()
        waitUntil("the screen to settle") {
            Thread.sleep(300)
            val now = root.texts()
            (now == shown).also { shown = now }
        }
        println("Wallet screen ${activity.actionBarLayout.lastFragment.javaClass.simpleName}:")
        shown.filter { it.isNotBlank() }.forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/wallet.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/wallet.png")
    }
}
