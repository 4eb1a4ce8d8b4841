/*
 * One chart: a titled group of magazine documents under a parent.
 */
package app.viewdata

data class ChartViewData(
        val parentId: Long,
        val chartTitle: String,
        val charts: List<MagazineDocumentViewData>,
        val backgroundColor: String
) : ContentItem()
