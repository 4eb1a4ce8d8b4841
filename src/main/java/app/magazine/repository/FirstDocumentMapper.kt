/*
 * Converts a decoded document list result and returns only its first document; an empty items list
 * makes first() throw NoSuchElementException.
 */
package app.magazine.repository

import app.dto.DocumentListResult
import app.dto.toMagazineDocumentList
import com.fenrivex.model.common.data.MagazineDocument

internal object FirstDocumentMapper : (DocumentListResult) -> MagazineDocument {

    override fun invoke(item: DocumentListResult): MagazineDocument =
        item.toMagazineDocumentList().items.first()
}
