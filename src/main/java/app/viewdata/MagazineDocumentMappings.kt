/*
 * Turns MagazineDocument values into document list rows, each tagged with the given parent id.
 */
package app.viewdata

import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.getMediumCover

/**
 * The medium cover is used, and the group name and id come from the document's group.
 */
fun MagazineDocument.toDocumentListItem(parentId: Long): DocumentListItemViewData {
    return DocumentListItemViewData(
            id = id,
            parentId = parentId,
            title = title,
            cover = getMediumCover(),
            publicationGroupName = group.name,
            publicationGroupId = group.id,
            shareLink = shareLink
    )
}

/**
 * Keeps order; an empty list gives an empty list.
 */
fun List<MagazineDocument>.toDocumentListItems(parentId: Long): List<DocumentListItemViewData> {
    return this.map { it.toDocumentListItem(parentId) }
}
