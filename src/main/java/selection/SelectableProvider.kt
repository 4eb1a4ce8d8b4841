package selection

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.TextLayoutResult

/**
 * Coordinates and text layout are fetched on demand through callbacks, which may return null.
 */
class SelectableProvider constructor(
    private val selectableId: Long,
    private val coordinatesCallback: () -> LayoutCoordinates?,
    private val layoutResultCallback: () -> TextLayoutResult?,
) : BoxedLeftSection {

    // Starts out as -1 until an offset has been recorded
    private var lastOffset: Int = -1
}
