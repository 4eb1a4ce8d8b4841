/*
 * Carries findPunctuationStart's result: the snippet start, its code-point distance before the
 * match, and whether sentence punctuation was found.
 */
package search

internal data class StartPunctuationPosition(
    val startIndex: Int,
    val wordStartOffset: Int,
    val isPunctuation: Boolean,
)
