/*
 * Builds the preview text for one match. It reaches back to the start of the match's sentence or
 * word, reaches forward up to CHAR_COUNT_OFFSET characters, and highlights the query inside the
 * excerpt. findStart walks back looking for sentence punctuation. If none appears within
 * MAX_PUNCTUATION steps, skipToWordStart moves forward so the snippet does not start mid-word. The
 * match's distance from the snippet start is carried alongside the start index so the highlight
 * lands on the match.
 */
package search

import android.text.SpannableString
import app.display.increment
import app.ui.highlightRange
import app.ui.isPunctuation
import pdf.search.SearchResultItem
import kotlin.text.MatchResult

internal class SearchSnippet(
    private val matchIndex: Int,
    private val match: MatchResult,
    private val pageIndex: Int,
    private val page: String,
    private val highlightColor: Int,
) {
    fun toSearchResult(query: String): SearchResultItem {
        val (extendedStart, offset) = findStart()
        // This is an inclusive last index capped at the page end. A match ending at 50 on a
        // 1000-character page gives 250.
        val searchResultEnd = minOf(match.range.last + CHAR_COUNT_OFFSET, page.lastIndex)
        val searchResultStart = extendedStart.clampIndex(0, searchResultEnd)

        val resultForUi = extractSnippet(searchResultStart, searchResultEnd)
        // offset counts code points, so it is converted here to a char index within the snippet.
        val highlightRangeStart = resultForUi.offsetByCodePoints(0, offset)
        val highlightRangeEnd = highlightRangeStart + query.length
        return SearchResultItem(
            index = matchIndex,
            page = pageIndex.increment(),
            text = SpannableString.valueOf(resultForUi).apply {
                highlightRange(
                    IntRange(highlightRangeStart, highlightRangeEnd),
                    highlightColor,
                )
            },
        )
    }

    private fun findStart(): WordStartPosition {
        val startIndex = match.range.first
        val (originalStartIndex, wordStartOffset, includedPunctuation) = startIndex.findPunctuationStart()
        val (finalStartIndex, finalWordStartOffset) = if (includedPunctuation) {
            WordStartPosition(
                startIndex = originalStartIndex,
                wordStartOffset = wordStartOffset,
            )
        } else {
            skipToWordStart(originalStartIndex, startIndex, wordStartOffset)
        }

        return WordStartPosition(
            startIndex = finalStartIndex,
            wordStartOffset = finalWordStartOffset,
        )
    }

    private fun Int.findPunctuationStart(): StartPunctuationPosition {
        var result = 0
        var startIndex = this
        var based = 0
        var included = false
        // Steps back one code point at a time, at most MAX_PUNCTUATION times, and result counts
        // the steps.
        while (startIndex != 0 && based < MAX_PUNCTUATION) {
            startIndex = page.offsetByCodePoints(startIndex, -1)
            result++
            // commas do not end the backward search
            if (page[startIndex].isPunctuation() && page[startIndex] != ',') {
                // Moves forward past the punctuation and any following whitespace. For "end. Foo
                // bar" with the match at index 9, the walk stops at the '.' (index 3, result 6)
                // and returns start 5, offset 4, so the snippet opens at "Foo".
                while (startIndex != this && (page[startIndex].isPunctuation() || page[startIndex].isWhitespace())) {
                    startIndex = page.offsetByCodePoints(startIndex, 1)
                    result--
                }
                included = true
                break
            }
            based++
        }
        return StartPunctuationPosition(
            startIndex = startIndex,
            wordStartOffset = result,
            isPunctuation = included,
        )
    }

    private fun skipToWordStart(
        initialStartIndex: Int,
        originalStartIndex: Int,
        initialWordStartOffset: Int,
    ): WordStartPosition {
        var startIndex = initialStartIndex
        var wordStartOffset = initialWordStartOffset

        // Without punctuation, the back walk may stop inside a word. This loop skips that
        // fragment, then the next loop skips the spaces after it, and each step decrements the
        // offset so it still measures the distance to the match.
        while (startIndex != originalStartIndex && !page[startIndex].isWhitespace()) {
            startIndex = page.offsetByCodePoints(startIndex, 1)
            wordStartOffset--
        }
        while (startIndex != originalStartIndex && page[startIndex].isWhitespace()) {
            startIndex = page.offsetByCodePoints(startIndex, 1)
            wordStartOffset--
        }

        return WordStartPosition(
            startIndex = startIndex,
            wordStartOffset = wordStartOffset,
        )
    }

    private fun extractSnippet(start: Int, end: Int): String {
        // end is inclusive, hence end + 1, and newlines become spaces so the snippet is a single
        // line.
        val result = page.substring(start, end + 1).replace(Regex("\n"), " ")
        // The ellipsis is added only when page text remains after the snippet.
        val endsWithEllipsis = page.lastIndex != end
        return if (endsWithEllipsis) {
            "$result…"
        } else {
            result
        }
    }

    /**
     * Keeps the start within 0..endIndex so substring never gets a start beyond its end.
     */
    private fun Int.clampIndex(startFrom: Int, endIndex: Int) = (this.coerceAtLeast(startFrom)).coerceAtMost(endIndex)

    companion object {
        private const val MAX_PUNCTUATION = 40
        private const val CHAR_COUNT_OFFSET = 200
    }
}
