/*
 * Base for ViewData sections whose body is a list of content items.
 */
package app.viewdata

sealed class ListViewData : ViewData() {
    abstract val content: List<ContentItem>
}
