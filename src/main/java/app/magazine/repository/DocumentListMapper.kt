/*
 * Function object that converts each decoded document list result to a MagazineDocumentList,
 * keeping order and size, so an empty input yields an empty list.
 */
package app.magazine.repository

import app.dto.DocumentListResult
import app.dto.toMagazineDocumentList
import com.fenrivex.model.common.data.MagazineDocumentList

internal object DocumentListMapper : (List<DocumentListResult>) -> List<MagazineDocumentList> {

    override fun invoke(it: List<DocumentListResult>): List<MagazineDocumentList> {
        return it.map(DocumentListResult::toMagazineDocumentList)
    }
}
