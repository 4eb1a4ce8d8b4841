/*
 * Converts a parsed DocumentDownloadsResult into DocumentDownloads, replacing missing strings with
 * empty text and missing numbers with zero. releaseDate and covers pass through unchanged, so they
 * can still be null.
 */
package app.dto

import com.fenrivex.model.common.data.DocumentDownloads

fun DocumentDownloadsResult.toDocumentDownloads() =
    DocumentDownloads(
        id = id ?: "",
        createDate = createDate ?: "",
        updateDate = updateDate ?: "",
        cover = cover ?: "",
        width = width ?: 0,
        height = height ?: 0,
        orientation = orientation ?: "",
        releaseDate = releaseDate,
        title = title ?: "",
        description = description ?: "",
        pages = pages ?: 0,
        fileSize = fileSize ?: 0,
        pdfUrl = pdfUrl ?: "",
        covers = covers,
        elementsTargetPageMaxWidth = elementsTargetPageMaxWidth ?: 0f,
        elementsTargetPageMaxHeight = elementsTargetPageMaxHeight ?: 0f
    )
