/*
 * Page view reported under its own name instead of the generic page-view name.
 */
package analytics.events

class DocumentLastPageViewEvent(
    currentPage: Int,
    pageTimeSpent: Long,
) : PageViewEvent(currentPage, pageTimeSpent) {
    override val eventName: String
        get() = "document_last_page_view"
}
