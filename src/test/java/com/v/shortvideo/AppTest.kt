package com.v.shortvideo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import stubserver.StubServer
import java.time.Duration

/** The tests' shared setup: the app under Robolectric (see HostApplication) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server: StubServer get() = StubServer.get()
    val app get() = RuntimeEnvironment.getApplication()
    private val started = mutableListOf<ActivityController<*>>()

    /** A device's uptime goes on across app starts: each test starts after the last one's clock. */
    @Before
    fun hostClock() {
        if (uptime > SystemClock.uptimeMillis()) ShadowSystemClock.advanceBy(Duration.ofMillis(uptime - SystemClock.uptimeMillis()))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    }

    /** Ends the test's activities, as the end of a process would (they leave EventBus and their calls). */
    @After
    fun endActivities() {
        started.reversed().forEach { runCatching { if (!it.get().isDestroyed) it.pause().stop().destroy() }.onFailure { e -> e.printStackTrace() } }
        uptime = SystemClock.uptimeMillis()
    }

    /** Runs the main looper (its clock going on with the real one) until [done] holds, while the network threads answer. */
    fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for [ms] while the network threads answer. */
    fun settle(ms: Long = 1_000) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).also { started += it }.setup().get()

    /** Waits for the next activity the app starts and launches it as the host would. */
    fun next(): Activity {
        var intent: Intent? = null
        waitUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent!!.component!!.className) as Class<Activity>
        return launch(cls, intent)
    }

    /** Clicks a control as a user would: it must show (visible, with a size, and a word or a drawable); past the app's double-click guard. */
    fun click(view: View) {
        check(view.isShown && view.width > 0 && view.height > 0 && shows(view)) {
            "not shown: ${runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)} ${view.width}x${view.height}"
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun Activity.click(id: Int) = click(findViewById<View>(id))

    /** A word (its text, or the hint an empty one shows) or a drawable in [view] or the views it holds. */
    private fun shows(view: View): Boolean = view.visibility == View.VISIBLE && when (view) {
        is TextView -> view.text.isNotBlank() || !view.hint.isNullOrBlank() || view.compoundDrawables.any { it != null } || (view is CompoundButton && view.buttonDrawable != null)
        is ImageView -> view.drawable != null
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it)) }
        else -> view.background != null
    }

    /** The texts a screen shows, in view order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    companion object {
        private var uptime = 0L
    }
}
