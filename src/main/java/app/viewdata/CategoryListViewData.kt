/*
 * Category list section: a ViewData that holds category items and an optional more entry, and
 * decides whether that entry shows.
 */
package app.viewdata

data class CategoryListViewData(
        override val id: Long,
        override val title: String,
        override val subtitle: String?,
        override val content: List<CategoryViewData>,
        val more: MoreViewData?,
        override val backgroundColor: String,
        override val fontColor: String,
        override val subtitleColor: String,
        val presentation: String
) : ListViewData() {

    /**
     * True only when more exists, has a link and is not hidden; a link with hide set gives false.
     */
    fun hasMore(): Boolean {
        return more?.link != null && !more.hide
    }
}
