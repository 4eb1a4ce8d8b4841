/*
 * Size pairs for each content image kind: boxed cover, boxed page, chart, magazine cover.
 */
package app.viewdata

data class ContentImageSize(
        val boxedCover: Pair<Int, Int>,
        val boxedPage: Pair<Int, Int>,
        val chart: Pair<Int, Int>,
        val magazineCover: Pair<Int, Int>
)
