/*
 * Helpers for tests to reach the navigation host of the running activity, wait on conditions while
 * the app works, and gather the texts on screen. runUntil is the shared wait: the other test files
 * poll their conditions through it instead of sleeping.
 */
package screens

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.fenrivex.R
import org.robolectric.Shadows.shadowOf

/** Reads what the running app shows: the current destination and the visible texts. */
object Screens {

    fun host(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment

    /** The fragment of the screen now shown. */
    fun current(activity: FragmentActivity): Fragment? = host(activity).childFragmentManager.primaryNavigationFragment

    fun destination(activity: FragmentActivity) = host(activity).navController.currentDestination

    /** Lets the main thread and the app's background work run until [done] or the time is up. */
    fun runUntil(timeoutMs: Long = 15_000, done: () -> Boolean): Boolean {
        // Wall-clock timing: each pass idles the main looper's queued tasks, checks done, then
        // sleeps 20 ms so background threads can progress; done is checked once more after the
        // time is up.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    fun texts(activity: FragmentActivity): List<String> = mutableListOf<String>().also { collect(activity.window.decorView, it) }

    private fun collect(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        // Compose content has no TextViews, so its texts come from the unmerged semantics tree
        // instead.
        if (view is ViewRootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode, out)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    private fun collect(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) out += it.text }
        node.children.forEach { collect(it, out) }
    }

    /**
     * Produces the destination's label, or its displayName when there is none, followed by each
     * visible text indented on its own line.
     */
    fun describe(activity: FragmentActivity): String {
        val destination = destination(activity)
        return "Screen: ${destination?.label ?: destination?.displayName}\n" + texts(activity).joinToString("\n") { "  $it" }
    }
}
