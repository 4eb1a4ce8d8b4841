/*
 * Generic page view carrying the page number and time spent, which subclasses can report under
 * other names.
 */
package analytics.events

import analytics.api.AnalyticsEvent as BaseAnalyticsEvent

open class PageViewEvent(
    val currentPage: Int,
    val pageTimeSpent: Long,
) : BaseAnalyticsEvent {
    override val eventName: String
        get() = "document_page_view"
}
