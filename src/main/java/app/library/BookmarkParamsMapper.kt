/*
 * Builds the parameters for opening a bookmark from a library entry by copying its
 * bookmark-specific properties one for one.
 */
package app.library

import com.fenrivex.model.common.data.Library
import com.fenrivex.model.common.data.bookmarkedCoverHeight
import com.fenrivex.model.common.data.bookmarkedCoverWidth
import com.fenrivex.model.common.data.bookmarkedDocumentCover
import com.fenrivex.model.common.data.bookmarkedDocumentFileSize
import com.fenrivex.model.common.data.bookmarkedDocumentId
import com.fenrivex.model.common.data.bookmarkedDocumentTitle
import com.fenrivex.model.common.data.bookmarkedDocumentUrl
import com.fenrivex.model.common.data.bookmarkedGroupName
import com.fenrivex.model.common.data.bookmarkedPage
import com.fenrivex.model.common.data.bookmarkedPublicationIssueTitle
import com.fenrivex.model.common.data.largeImage

/**
 * Every field comes straight from the matching bookmarked property except the bookmark cover,
 * which takes the large image URL and falls back to an empty string when there is no large image.
 * The magazine cover, by contrast, is the bookmarked document cover, so the two covers can differ.
 */
fun Library.toBookmarkParams() : BookmarkParams {
    return BookmarkParams(
        magazineId = bookmarkedDocumentId,
        magazineTitle = bookmarkedDocumentTitle,
        publicationIssueTitle = bookmarkedPublicationIssueTitle,
        magazineCover = bookmarkedDocumentCover,
        bookmarkCover = largeImage?.url ?: "",
        bookmarkedPage = bookmarkedPage,
        documentUrl = bookmarkedDocumentUrl,
        documentFileSize = bookmarkedDocumentFileSize,
        groupName = bookmarkedGroupName,
        coverWidth = bookmarkedCoverWidth,
        coverHeight = bookmarkedCoverHeight
    )
}
