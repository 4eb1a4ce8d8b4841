package selection

/**
 * The plain implementation behind each SelectionAdjustment constant; each instance is told apart
 * by identity.
 */
internal class AdjustmentImpl : SelectionAdjustment
