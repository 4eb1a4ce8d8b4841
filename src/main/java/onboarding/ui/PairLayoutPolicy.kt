package onboarding.ui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

// Places the first child at the top and centres the second one in the height left below it,
// or aligns the second one to the bottom when it does not fit there.
internal object PairLayoutPolicy : MeasurePolicy {
    /**
     * Both children are measured with the full incoming constraints, so each may be as tall as the
     * whole area. The layout's size is the maximum width and height, so those must be bounded.
     */
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val placeables = measurables.map { it.measure(constraints) }
        return layout(constraints.maxWidth, constraints.maxHeight) {
            // Any number of children other than two throws an IllegalStateException during
            // placement.
            check(placeables.size == 2)
            val first = placeables[0]
            val second = placeables[1]

            val leftover = constraints.maxHeight - first.height

            // Example: maxHeight 800, first 300 high, second 200 high. Leftover is 500, and
            // secondY = 800 - 200 - 150 = 450, which leaves 150 above and below. An odd gap puts
            // the extra pixel above.
            val secondY = if (leftover > second.height) {
                constraints.maxHeight - second.height - ((leftover - second.height) / 2)
            }else {
                // When the second child doesn't fit, it is bottom-aligned and overlaps the first.
                constraints.maxHeight - second.height
            }
            first.place(
                x = 0,
                y = 0

            )

            second.place(
                x = 0,
                y = secondY,

            )
        }
    }
}
