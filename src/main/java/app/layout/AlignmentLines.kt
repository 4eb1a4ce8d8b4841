/*
 * Resolves an alignment line for a coordinator, either from its own measured value or from the
 * child's value shifted by the child's position after re-placement.
 */
package app.layout

import measuring.AlignmentLine
import measuring.HorizontalAlignmentLine

internal fun LayoutNodeWrapper.calculateAlignment(alignmentLine: AlignmentLine): Int {
    return resolveAlignment(this, alignmentLine)
}

private fun resolveAlignment(node: LayoutNodeWrapper, alignmentLine: AlignmentLine): Int {
    val child = node.child
            ?: throw IllegalStateException("Child of $node cannot be null when calculating alignment line")

    // A line in this node's own measure result wins, and a null entry maps to Int.MIN_VALUE, the
    // not-found value.
    if (alignmentLine in node.measureResult.alignmentLines) {
        return node.measureResult.alignmentLines[alignmentLine] ?: Int.MIN_VALUE
    }

    val offset = child.positionOf(alignmentLine)
    if (offset == Int.MIN_VALUE) {
        return Int.MIN_VALUE
    }

    // Place the child once more so its position reflects the alignment query
    child.placedByAlignmentQuery = true
    // The flags are set only around placeForAlignment, so that placement is marked as an alignment
    // query.
    node.queryingAlignment = true
    node.placeForAlignment()
    child.placedByAlignmentQuery = false
    node.queryingAlignment = false
    // Horizontal lines add the child's y and other lines its x. For example, a child line at 10
    // with the child placed at y 4 gives 14.
    val translatedOffset = if (alignmentLine is HorizontalAlignmentLine) {
        AlignmentMath.offsetY(child.position)
    } else {
        AlignmentMath.offsetX(child.position)
    }
    return offset + translatedOffset
}
