/*
 * Page view reported under its own name instead of the generic page-view name.
 */
package analytics.events

class DocumentPreviewPageViewEvent(
    currentPage: Int,
    pageTimeSpent: Long,
) : PageViewEvent(currentPage, pageTimeSpent) {
    override val eventName: String
        get() = "document_preview_page_view"
}
