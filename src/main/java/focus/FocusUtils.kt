package focus

import androidx.compose.ui.focus.FocusTargetNode
import androidx.compose.ui.node.Nodes
import androidx.compose.ui.node.dispatchForKind
import androidx.compose.ui.node.requireOwner
import androidx.compose.ui.node.visitAncestors
import androidx.compose.ui.node.visitSelfAndChildren
import focus.FocusStateImpl.Active
import focus.FocusStateImpl.ActiveParent
import focus.FocusStateImpl.Captured
import focus.FocusStateImpl.Inactive

/**
 * Returns ActiveParent, Active or Captured as soon as one is met; an Inactive target is skipped so
 * that a later child may still report focus.
 */
internal fun FocusEventModifierNode.fetchFocusState(): FocusState {
    // The first focus target of this node or of its children that holds focus decides the state
    visitSelfAndChildren(Nodes.FocusTarget) {
        when (val focusState = it.focusState) {
            ActiveParent, Active, Captured -> return focusState
            else -> {}
        }
    }

    // If no Focus Node is focused or active,
    //  then this Focus Node is inactive.
    return Inactive
}

internal fun FocusEventModifierNode.clearFocusFromNode() {
    // Lets the owner's focus manager refresh the focus event of this node
    requireOwner().focusOwner.scheduleInvalidation(this)
}

/**
 * Notifies the focus event nodes of this focus target and of its ancestors, up to the next
 * focus target, of focus changes.
 */
internal fun FocusTargetNode.dispatchFocusEvents() {
    // The names stand for the focus-event mask and the focus-target mask that are combined in the
    // ancestor visit below.
    val isModifierLocalType = Nodes.FocusEvent.mask
    val isOtherType = Nodes.FocusTarget.mask
    val outerMostFocusNodeOrNull = node

    visitAncestors(isModifierLocalType or isOtherType, includeSelf = true) {
        // Includes self, so this target is skipped by the identity check; the walk stops at the
        // first other focus target above it.
        if (it !== outerMostFocusNodeOrNull && ((it.kindSet and isOtherType) != 0)) return
        if ((it.kindSet and isModifierLocalType) != 0) it.dispatchForKind(Nodes.FocusEvent) { listener ->
            listener.onFocusEvent(listener.fetchFocusState())
        }
    }
}
