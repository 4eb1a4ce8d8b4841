/*
 * Converts a magazine document response into the domain MagazineDocument, filling gaps with
 * neutral values.
 */
package app.dto

import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.emptyGroup
import com.fenrivex.model.common.data.emptyPublisher
import com.fenrivex.model.common.data.emptyType

/**
 * Missing strings become "", counts and sizes become 0, page-size limits become 0f, lists become
 * empty, and publisher, type and group use their empty placeholders. releaseDate, language,
 * covers, isFavorite, bookmarks, pdfUrl and readActionRequired pass through unchanged. Rubrics,
 * categories and group go through their own mappers, while publisher and type are passed as they
 * are.
 */
fun MagazineDocumentResult.toMagazineDocument(): MagazineDocument {

    return (
        MagazineDocument(
            id = id ?: "",
            createDate = createDate ?: "",
            updateDate = updateDate ?: "",
            cover = cover ?: "",
            width = width ?: 0,
            height = height ?: 0,
            orientation = orientation ?: "",
            releaseDate = releaseDate,
            publisher = publisher?:emptyPublisher(),
            rubrics = rubrics?.map { it.toRubric() } ?: emptyList(),
            categories = categories?.map { it.toCategory() } ?: emptyList(),
            language = language,
            country = country ?: "",
            title = title ?: "",
            description = description ?: "",
            pages = pages ?: 0,
            fileSize = fileSize ?: 0,
            type = type?:emptyType(),
            group = group?.toGroup()?:emptyGroup(),
            covers = covers,
            isFavorite = isFavorite,
            bookmarks = bookmarks,
            shareLink = shareLink?:"",
            pdfUrl = pdfUrl,
            elementsTargetPageMaxWidth = elementsTargetPageMaxWidth?:0f,
            elementsTargetPageMaxHeight = elementsTargetPageMaxHeight?:0f,
            readActionRequired = readActionRequired
        )
            )
}
