/*
 * Holds one chunk's index, byte range and mutable download status.
 */
package app.storage

import kotlin.ranges.LongRange

data class Chunk(
    val index: Int,
    val range: LongRange,
    var status: ChunkStatus
) {
    private val rangeHeaderPair: Pair<String, String> = range.rangeHeader
}
