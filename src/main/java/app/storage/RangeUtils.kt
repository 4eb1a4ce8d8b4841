/*
 * LongRange helpers: end minus start, and an HTTP Range header pair.
 */
package app.storage

import kotlin.ranges.LongRange

fun LongRange.rangeLength(): Long = last - first

val LongRange.rangeHeader get() = "Range" to "bytes=$first-$last"
