package app.layout

import measuring.Measurable
import measuring.MeasureResult
import measuring.MeasureScope

/**
 * An interface containing the logic used to measure layout children.
 */
internal interface MeasurePolicy : AppApiDelegate {

    /**
     * Measure method that defines the actual implementation of this modifier
     */
    fun measure(
        scope: MeasureScope,
        measurable: Measurable,
        constraints: Long
    ): MeasureResult

}
