package app.layout

/**
 * Request a remeasure
 */
internal fun MeasurePolicy.requestRemeasure() {
    // Remeasure goes through the coordinator of NodeKind(2); redraw goes through the layout node.
    requireCoordinator(NodeKind(2)).remeasure()
}

/**
 * Request a redraw
 */
internal fun MeasurePolicy.requestRedraw() {
    requireLayoutNode().redraw()
}
