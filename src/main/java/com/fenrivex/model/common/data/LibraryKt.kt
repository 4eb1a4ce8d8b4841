/*
 * Turns a Library's nullable nested data into plain values, using an empty string or zero when a
 * part is missing. The image getters prefer covers and fall back to images for each size. The
 * bookmark getters read from magazineDocument, and the issue title joins that document's group
 * name with its title.
 */
package com.fenrivex.model.common.data

/**
 * Each size falls back on its own, so if covers exists but has no medium image, images.medium is
 * still tried.
 */
val Library.mediumImage: CoverImage?
    get() = covers?.medium ?: images?.medium

val Library.smallImage: CoverImage?
    get() = covers?.small ?: images?.small

val Library.largeImage: CoverImage?
    get() = covers?.large ?: images?.large

val Library.documentGroupName: String
    get() = group?.name.orEmpty()

val Library.bookmarkedDocumentId: String
    get() = magazineDocument?.id.orEmpty()

val Library.bookmarkedDocumentUrl: String
    get() = magazineDocument?.pdfUrl.orEmpty()

val Library.bookmarkedDocumentTitle: String
    get() = magazineDocument?.title.orEmpty()

val Library.bookmarkedGroupName: String
    get() = magazineDocument?.group?.name.orEmpty()

val Library.bookmarkedPage: Int
    get() = page ?: 0

val Library.bookmarkedDocumentCover: String
    get() = magazineDocument?.getLargeCover()?.url.orEmpty()

val Library.bookmarkedDocumentFileSize: Int
    get() = magazineDocument?.fileSize ?: 0

val Library.bookmarkedDocumentGroupName: String
    get() = magazineDocument?.group?.name.orEmpty()

val Library.bookmarkedCoverWidth: Int
    get() = magazineDocument?.width ?: 0

val Library.bookmarkedCoverHeight: Int
    get() = magazineDocument?.height ?: 0

/**
 * For example, group "Weekly" and title "Issue 5" give "Weekly - Issue 5"; a blank or missing
 * group gives just "Issue 5".
 */
val Library.bookmarkedPublicationIssueTitle: String
    get() {
        val groupName = bookmarkedDocumentGroupName
        if (groupName.isNotBlank()) {
            return "$groupName - " + bookmarkedDocumentTitle
        }
        return bookmarkedDocumentTitle
    }
