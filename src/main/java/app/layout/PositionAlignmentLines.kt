/*
 * Supplies AlignmentLines with per-coordinator hooks: positions are mapped to the parent with
 * toParentPosition, declared lines are read from the measure result, and computed values come from
 * positionOf.
 */
package app.layout

import measuring.AlignmentLine

internal class PositionAlignmentLines(
    alignmentLinesOwner: AlignmentLinesOwner
) : AlignmentLines(alignmentLinesOwner) {
    override fun transformPosition(owner: NodeCoordinator, position: Long): Long =
            owner.toParentPosition(position)
    override fun getAlignmentLinesMap(owner: NodeCoordinator): Map<AlignmentLine, Int> =
            owner.measureResult.alignmentLines
    override fun calculateLineValue(owner: NodeCoordinator, alignmentLine: AlignmentLine) =
            owner.positionOf(alignmentLine)
}
