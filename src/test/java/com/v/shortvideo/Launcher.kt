/*
 * Starts the app at its splash screen under Robolectric with native graphics. It accepts the
 * splash's dialog if one is showing and checks that the next screen is MainActivity. It then
 * prints that screen's texts and saves a drawing of its window as a PNG under target.
 */
package com.v.shortvideo

import android.graphics.Bitmap
import android.graphics.Canvas
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.SplashActivity
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The start: `mvn -B test -Dtest=Launcher`. Launches the launcher activity and follows it to the main screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : AppTest() {
    @Test
    fun start() {
        println("stand-in server: ${server.baseUrl()}")
        val splash = launch(SplashActivity::class.java)
        println("== ${splash.javaClass.simpleName}: ${texts(splash)}")
        // The splash either shows a dialog or finishes by itself, and either event ends the wait.
        waitUntil { ShadowDialog.getLatestDialog() != null || splash.isFinishing }
        // takeIf skips a latest dialog that is no longer showing, and then nothing is clicked.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("== dialog: ${texts(dialog.window!!.decorView)}")
            click(dialog.findViewById<android.view.View>(R.id.tv_confirm))
        }
        val main = next()
        check(main is MainActivity) { "reached ${main.javaClass.name}" }
        settle(3_000)
        println("== ${main.javaClass.simpleName}: ${texts(main)}")
        val root = main.window.decorView
        // createBitmap rejects a zero width or height, so a window that has not been laid out
        // still gets a 1 × 1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/launcher-main.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/launcher-main.png")
    }
}
