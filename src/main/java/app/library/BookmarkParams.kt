/*
 * Bundles what is needed to open a bookmark: document, page, group and cover details.
 */
package app.library

/**
 * Magazine title and cover are private, so callers cannot read them, yet they still count in the
 * generated equals, hashCode and toString.
 */
data class BookmarkParams(
    val magazineId: String,
    private val magazineTitle: String,
    val publicationIssueTitle: String,
    private val magazineCover: String,
    val bookmarkCover: String,
    val bookmarkedPage: Int,
    val documentUrl: String,
    val documentFileSize: Int,
    val groupName: String,
    val coverWidth: Int,
    val coverHeight: Int
)
