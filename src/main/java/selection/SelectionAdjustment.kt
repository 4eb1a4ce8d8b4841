/*
 * Names five selection adjustments as companion constants. Each constant comes from its own
 * AdjustmentImpl() constructor call, so each is a separate object.
 */
package selection

interface SelectionAdjustment {
    companion object {
        val NoAdjustment: SelectionAdjustment = AdjustmentImpl()

        val WordAdjustment: SelectionAdjustment = AdjustmentImpl()

        val ParagraphAdjustment: SelectionAdjustment = AdjustmentImpl()

        val LineAdjustment: SelectionAdjustment = AdjustmentImpl()

        val CharacterAdjustment: SelectionAdjustment = AdjustmentImpl()
    }
}
