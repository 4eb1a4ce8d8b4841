package focus

import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.node.DelegatableNode

/**
 * A node that is notified of focus state changes through [onFocusEvent].
 */
interface FocusEventModifierNode : DelegatableNode {
    /**
     * Receives the state from fetchFocusState whenever focus events are dispatched.
     */
    fun onFocusEvent(focusState: FocusState)
}
