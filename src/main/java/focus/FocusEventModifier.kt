package focus

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState

/**
 * A modifier element that is notified of focus state changes.
 *
 * @see [onFocusEvent]
 */
@Deprecated("Use FocusEventModifierNode instead")
interface FocusEventModifier : Modifier.Element {
/**
 * This method is invoked with the new [focusState] when the focus state changes.
 */
fun onFocusEvent(focusState: FocusState)
}
