/*
 * Wraps a MeasurePolicy as a layout coordinator that measures, places and draws the coordinator
 * after it. measure passes the policy this scope, the wrapped coordinator and the constraints,
 * then stores the result and invalidates. An IntermediateLayoutPolicy also gets the lookahead size
 * and constraints that PlaceableDelegate recorded, so its lookahead measure must run first.
 * Alignment lines come from the placeable when it has them and otherwise from calculateAlignment.
 * placeAt places children from the stored result unless placement is deferred.
 */
package app.layout

import graphics.Canvas
import graphics.Color
import graphics.PaintStyle
import graphics.createPaint
import measuring.AlignmentLine
import measuring.IntermediateLayoutPolicy
import measuring.Placeable
import unit.Constraints
import unit.IntSize

internal class MeasuringNodeWrapper(
    layoutNode: MagazineUiModel,
    measureNode: MeasurePolicy
) : NodeCoordinator(layoutNode) {

    var measureNode = measureNode
        set(value) {
            field = value
        }

    val wrapped: NodeCoordinator get() = nextCoordinator!!
    /**
     * Created up front only under a lookahead scope; ensurePlaceable creates it later when it is
     * needed.
     */
    override var placeable: SyntheticDestination? = if (layoutNode.lookaheadScope != null) {
        PlaceableDelegate()
    } else {
        null
    }
        protected set
    override fun getModifierNode(): androidx.compose.ui.e_2.c_2 = measureNode.node

    private var lastConstraints: Constraints? = null

    override fun measure(constraints: Long): Placeable {
        NodeCoordinator.applyConstraints(this, constraints)

        val measureNode = measureNode
        val measureResult = when (measureNode) {
            is IntermediateLayoutPolicy -> {
                // Both !! values come from PlaceableDelegate.measure, so without an earlier
                // lookahead measure this throws.
                val lookaheadResult = placeable!!.measureResult
                val intrinsicSize = IntSize(
                        lookaheadResult.width,
                        lookaheadResult.height
                )
                measureNode.intermediateMeasure(
                    this,
                    wrapped,
                    constraints,
                    intrinsicSize,
                    lastConstraints!!.value
                )
            }
            else -> {
                measureNode.measure(this, wrapped, constraints)
            }
        }

        updateMeasureResult(measureResult)

        invalidateMeasuringNode()

        return this
    }

    override fun calculateAlignmentLine(alignmentLine: AlignmentLine): Int {
        val placeable = placeable
        // With no placeable, or a null lookup, the line is resolved through the child instead.
        return placeable?.lookupAlignmentLine(alignmentLine)
                ?: calculateAlignment(alignmentLine)
    }

    override fun ensurePlaceable() {
        if (placeable == null) {
            placeable = PlaceableDelegate()
        }
    }

    override fun draw(canvas: Canvas) {
        wrapped.performDraw(canvas)
        // The highlight border is drawn after the wrapped content, so it sits on top.
        if (LayoutDebugSettings.ownerOf(layoutNode).showLayoutBounds) {
            drawBorder(canvas, layoutBoundsPaint)
        }
    }

    private inner class PlaceableDelegate : SyntheticDestination(this@MeasuringNodeWrapper) {

        override fun measure(constraints: Long): Placeable {
            SyntheticDestination.applyLookaheadConstraints(this, constraints)

            // Saved here for the intermediate measure that runs later in the outer measure.
            lastConstraints = Constraints(constraints)
            val wrappedPlaceable = wrapped.placeable!!

            SyntheticDestination.applyMeasureResult(this, measureNode.measure(this, wrappedPlaceable, constraints))
            return this
        }

        override fun calculateAlignmentLine(
                alignmentLine: AlignmentLine
        ): Int {
            val result = calculateAlignment(alignmentLine)
            // The computed value is also recorded in the map from alignmentLinesQueryOwner.
            alignmentLinesQueryOwner().put(alignmentLine, result)
            return result
        }
    }

    override fun placeAt(
        position: Long,
        zIndex: Float,
        layerBlock: ((androidx.compose.ui.graphics.d_2) -> Unit)?
    ) {
        super.placeAt(position, zIndex, layerBlock)
        if (!isPlacementDeferred) {
            invalidateModifierNodeCoordinator()
            measureResult.placeChildren()
        }
    }

    companion object {
        /**
         * A single 1px highlight stroke paint is shared by every instance for the debug border.
         */
        private val layoutBoundsPaint = createPaint()
                .apply {
                    color = Color.Highlight
                    strokeWidth = 1.0f
                    style = PaintStyle.Stroke
                }
    }
}
