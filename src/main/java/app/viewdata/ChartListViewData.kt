/*
 * Chart list section: a ViewData whose content is chart items, with shared colour fields and a
 * presentation string.
 */
package app.viewdata

data class ChartListViewData(
        override val id: Long,
        override val title: String,
        override val subtitle: String?,
        override val content: List<ChartViewData>,
        override val backgroundColor: String,
        override val fontColor: String,
        override val subtitleColor: String,
        val presentation: String
) : ListViewData()
