/*
 * Counts the clicks a pointer makes in a row. Each event's first pointer change is compared with
 * the change kept from the previous call, and the run grows only while clicks stay close in both
 * time and place.
 */
package selection

import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.platform.ViewConfiguration

internal class ClickCounter(private val viewConfiguration: ViewConfiguration) {
    var clickCount: Int = 0
        private set

    private var previousClick: PointerInputChange? = null

    // Counts consecutive clicks that fall within the double-tap timeout and a short distance.
    fun onPointerEvent(event: PointerEvent) {
        val prevClick = previousClick
        // Only the first change is read, so an event whose changes list is empty would throw here.
        val newClick = event.changes[0]

        if (prevClick != null && newClick.isWithinTimeout(prevClick) &&
            newClick.isWithinDistance(prevClick)){
            clickCount++
        } else {
            // Without an earlier click, or after a gap that is too slow or too far, the run
            // restarts. For example, with a 300 ms timeout, clicks at 0, 200 and 600 ms give 1, 2,
            // 1.
            clickCount = 1
        }

        previousClick = newClick
    }

    private fun PointerInputChange.isWithinDistance(prevClick: PointerInputChange): Boolean {
        val delta = position - prevClick.position
        // The limit is strict, so a move of exactly 100 pixels starts a new run.
        return delta.getDistance() < 100
    }

    private fun PointerInputChange.isWithinTimeout(prevClick: PointerInputChange) =
        uptimeMillis - prevClick.uptimeMillis < viewConfiguration.doubleTapTimeoutMillis
}
