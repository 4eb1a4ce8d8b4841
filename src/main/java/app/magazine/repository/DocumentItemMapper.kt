/*
 * Function object that converts one decoded document list result into a MagazineDocumentList
 * through toMagazineDocumentList.
 */
package app.magazine.repository

import app.dto.DocumentListResult
import app.dto.toMagazineDocumentList
import com.fenrivex.model.common.data.MagazineDocumentList

internal object DocumentItemMapper : (DocumentListResult) -> MagazineDocumentList {

    override fun invoke(item: DocumentListResult): MagazineDocumentList =
        item.toMagazineDocumentList()
}
