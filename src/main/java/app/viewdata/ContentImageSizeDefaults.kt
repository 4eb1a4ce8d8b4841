/*
 * Fallback ContentImageSize in which all four size pairs are zero.
 */
package app.viewdata

fun defaultContentImageSize() = ContentImageSize(
        boxedCover = Pair(0, 0),
        boxedPage = Pair(0, 0),
        chart = Pair(0, 0),
        magazineCover = Pair(0, 0)
)
