/*
 * Contract for starting a selection at a down position, extending it by dragging, testing a
 * position against it and clearing it.
 */
package selection

interface SelectionHandler {

    fun selectAt(
        downPosition: Long,
        adjustment: SelectionAdjustment,
    ): Boolean

    fun dragTo(
        dragPosition: Long,
        adjustment: SelectionAdjustment,
    ): Boolean

    fun containsPosition(
        downPosition: Long
    ): Boolean

    fun clearSelection()

    fun isDragging(
        dragPosition: Long
    ): Boolean
}
