/*
 * Stores the most recent policy passed to setMeasurePolicy in the holder created by W0_2.g, whose
 * value starts as null.
 */
package app.layout

import N.W0_2
import N.h0_2
import s0.B_2

class MeasurePolicyHolder(private val layoutNode: MagazineUiModel) {
    private companion object

    private val measurePolicy: h0_2<B_2?> = W0_2.g(null, null, 2, null)

    private fun setPolicyState(policy: B_2?) {
        measurePolicy.value = policy
    }

    fun setMeasurePolicy(measurePolicy: B_2) {
        setPolicyState(measurePolicy)
    }

}
