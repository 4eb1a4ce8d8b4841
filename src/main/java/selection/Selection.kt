/*
 * Holds a selection's start and end anchors and whether its handles have crossed.
 */
package selection

data class Selection(
    val start: Selection.Anchor,
    val end: Selection.Anchor,
    val handlesCrossed: Boolean,
) {

    class Anchor {

    }

}
