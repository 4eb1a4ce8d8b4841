package search

/**
 * Where a snippet begins: startIndex in the page, and wordStartOffset, the code-point distance
 * from startIndex to the match.
 */
internal data class WordStartPosition(
    val startIndex: Int,
    val wordStartOffset: Int,
)
