/*
 * Turns reader events into AnalyticsSender calls and times how long each page stays on screen.
 * Opening a document records its hash and profile id, starts the session clocks and builds a fresh
 * page-change stream. Page changes go through that stream, are stamped with the time they happened
 * and are debounced for 500 ms, and only the settled change reports the page being left. Closing a
 * document reports the current page and the session length, then returns every field to its start
 * value. Bookmark and last-page events reuse the document stored at open, while download, scroll
 * and page-mode events carry their own document fields.
 */
package analytics.api

import analytics.events.DocumentLastPageViewEvent
import analytics.events.DocumentPreviewPageViewEvent
import analytics.events.PageViewEvent
import analytics.events.ReaderEvent
import analytics.events.addDocumentParams
import analytics.events.addDocumentParamsWithToken
import analytics.events.newEmptyParams
import analytics.events.toDurationParams
import analytics.events.toPageAndDurationParams
import analytics.events.toPageDurationParams
import analytics.events.toPageParams
import app.logging.Logger
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * One instance holds the state of a single open document; a second DocumentOpen replaces the
 * stream and stored identity without sending a close report for the first.
 */
open class PageTracker(
    private val sender: AnalyticsSender
) : EventHandler<ReaderEvent> {

    /**
     * Page on screen: set from DocumentOpen, replaced after each settled page change and reset to
     * 1 on close.
     */
    private var currentPage: Int = 1
    /**
     * Profile id stored at DocumentOpen and attached to bookmark, page, last-page and close
     * reports; -1 is its value before an open and after a close.
     */
    private var currentPageId: Long = -1L
    /**
     * Document hash stored at DocumentOpen and used alongside currentPageId in the same reports.
     */
    private var currentPageName: String = ""
    /**
     * Time of DocumentOpen; the close report's total duration is measured from it.
     */
    private var pageStartTime: Long = 0L
    /**
     * Time spent on the current page before the first flip away from it; 0 means not yet measured,
     * which markActiveStart relies on.
     */
    private var activeTimeMillis: Long = 0L
    /**
     * Start of the current page's clock: set on open, on LastPageOpen and to the timestamp of each
     * settled page change.
     */
    private var lastActivityTime: Long = 0L
    /**
     * False after PlayerOptionPageDouble and true after PlayerOptionPageSingle or a close; when
     * false, odd pages above 1 are reported together with the page before.
     */
    private var isVisible: Boolean = true

    /**
     * Stays empty until the first DocumentOpen and is rebuilt on each one.
     */
    private var pageChanges: Flowable<ReaderEvent.PageChange> = Flowable.empty()
    /**
     * Set only when the stream is subscribed, so it is null before the first DocumentOpen and page
     * changes are then dropped.
     */
    private var pageEmitter: FlowableEmitter<ReaderEvent.PageChange>? = null
    private var pageChangeSubscription: Disposable? = null

    /**
     * Synchronized so that dispatch never interleaves with the debounced page-change callback,
     * which takes the same lock on another thread. LastPageChange is routed like PageChange, so it
     * also goes through the debounce.
     */
    @Synchronized
    override fun handle(event: ReaderEvent) {
        when (event) {
            is ReaderEvent.DocumentOpen -> startPage(event)
            is ReaderEvent.PageChange -> emitPageChange(event)
            is ReaderEvent.DocumentClose -> resetSession(event)
            is ReaderEvent.BookmarkAdd -> trackBookmarkAdd(event)
            is ReaderEvent.BookmarkRemove -> trackBookmarkRemove(event)
            is ReaderEvent.BookmarkSelect -> trackBookmarkSelect(event)
            is ReaderEvent.DownloadCancel -> trackDownloadCancel(event)
            is ReaderEvent.DownloadCancelConfirm -> trackDownloadCancelConfirm(event)
            is ReaderEvent.DownloadCancelPress -> trackDownloadCancelPress(event)
            is ReaderEvent.DownloadCancelReject -> trackDownloadCancelReject(event)
            is ReaderEvent.DownloadDeleteConfirm -> trackDownloadDeleteConfirm(event)
            is ReaderEvent.DownloadDeletePress -> trackDownloadDeletePress(event)
            is ReaderEvent.DownloadDeleteReject -> trackDownloadDeleteReject(event)
            is ReaderEvent.DownloadRemove -> trackDownloadRemove(event)
            is ReaderEvent.DownloadRemoveOutdated -> trackDownloadRemoveOutdated(event)
            is ReaderEvent.DownloadStart -> trackDownloadStart(event)
            is ReaderEvent.DownloadStop -> trackDownloadStop(event)
            is ReaderEvent.PlayerScrollDirectionHorizontal -> trackScrollDirectionHorizontal(event)
            is ReaderEvent.PlayerScrollDirectionVertical -> trackScrollDirectionVertical(event)
            is ReaderEvent.PlayerScrollModeContinuous -> trackScrollModeContinuous(event)
            is ReaderEvent.PlayerScrollModeJump -> trackScrollModeJump(event)
            is ReaderEvent.PlayerOptionPageSingle -> resumeTracking(event)
            is ReaderEvent.PlayerOptionPageDouble -> pauseTracking(event)
            is ReaderEvent.LastPageOpen -> trackPageResume(event)
            is ReaderEvent.LastPageClose -> trackPageExit(event)
            is ReaderEvent.LastPageChange -> emitPageChange(event)
        }
    }

    /**
     * Bookmark events carry no document of their own; they use the hash and profile id stored at
     * DocumentOpen, so without an open document they send the reset values.
     */
    private fun trackBookmarkAdd(event: ReaderEvent.BookmarkAdd) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(currentPageName, currentPageId, curTime))
    }

    private fun trackBookmarkRemove(event: ReaderEvent.BookmarkRemove) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(currentPageName, currentPageId, curTime))
    }

    private fun trackBookmarkSelect(event: ReaderEvent.BookmarkSelect) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(currentPageName, currentPageId, curTime))
    }

    /**
     * Download events carry their own document hash, profile id and device token, so they report
     * the same way whether or not a document is open; parameters start empty rather than from a
     * page.
     */
    private fun trackDownloadCancel(event: ReaderEvent.DownloadCancel) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.newEmptyParams().addDocumentParamsWithToken(event.documentHash, event.profileId, curTime, event.deviceToken))
    }

    private fun trackDownloadCancelConfirm(event: ReaderEvent.DownloadCancelConfirm) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.newEmptyParams().addDocumentParamsWithToken(event.documentHash, event.profileId, curTime, event.deviceToken))
    }

    private fun trackDownloadCancelPress(event: ReaderEvent.DownloadCancelPress) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.newEmptyParams().addDocumentParamsWithToken(event.documentHash, event.profileId, curTime, event.deviceToken))
    }

    private fun trackDownloadCancelReject(event: ReaderEvent.DownloadCancelReject) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.newEmptyParams().addDocumentParamsWithToken(event.documentHash, event.profileId, curTime, event.deviceToken))
    }

    private fun trackDownloadDeleteConfirm(event: ReaderEvent.DownloadDeleteConfirm) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.newEmptyParams().addDocumentParamsWithToken(event.documentHash, event.profileId, curTime, event.deviceToken))
    }

    private fun trackDownloadDeletePress(event: ReaderEvent.DownloadDeletePress) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.newEmptyParams().addDocumentParamsWithToken(event.documentHash, event.profileId, curTime, event.deviceToken))
    }

    private fun trackDownloadDeleteReject(event: ReaderEvent.DownloadDeleteReject) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.newEmptyParams().addDocumentParamsWithToken(event.documentHash, event.profileId, curTime, event.deviceToken))
    }

    private fun trackDownloadRemove(event: ReaderEvent.DownloadRemove) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.newEmptyParams().addDocumentParamsWithToken(event.documentHash, event.profileId, curTime, event.deviceToken))
    }

    private fun trackDownloadRemoveOutdated(event: ReaderEvent.DownloadRemoveOutdated) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.newEmptyParams().addDocumentParamsWithToken(event.documentHash, event.profileId, curTime, event.deviceToken))
    }

    private fun trackDownloadStart(event: ReaderEvent.DownloadStart) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.newEmptyParams().addDocumentParamsWithToken(event.documentHash, event.profileId, curTime, event.deviceToken))
    }

    private fun trackDownloadStop(event: ReaderEvent.DownloadStop) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.newEmptyParams().addDocumentParamsWithToken(event.documentHash, event.profileId, curTime, event.deviceToken))
    }

    /**
     * Scroll events use the hash and profile id on the event instead of the stored ones.
     */
    private fun trackScrollDirectionHorizontal(event: ReaderEvent.PlayerScrollDirectionHorizontal) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(event.documentHash, event.profileId, curTime))
    }

    private fun trackScrollDirectionVertical(event: ReaderEvent.PlayerScrollDirectionVertical) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(event.documentHash, event.profileId, curTime))
    }

    private fun trackScrollModeContinuous(event: ReaderEvent.PlayerScrollModeContinuous) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(event.documentHash, event.profileId, curTime))
    }

    private fun trackScrollModeJump(event: ReaderEvent.PlayerScrollModeJump) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(event.documentHash, event.profileId, curTime))
    }

    /**
     * Restarts the page clock, so LastPageClose measures its duration from this moment.
     */
    private fun trackPageResume(event: ReaderEvent.LastPageOpen) {
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(currentPageName, currentPageId, curTime))
        lastActivityTime = curTime
    }

    /**
     * markActiveStart must run before trackPageTransition so that the page report carries the time
     * on the current page. Example: lastActivityTime 20_000 and LastPageClose at 26_000 with no
     * flip in between give 6000 for both the page report and the close duration.
     */
    private fun trackPageExit(event: ReaderEvent.LastPageClose) {
        val curTime = System.currentTimeMillis()
        markActiveStart(curTime)
        trackPageTransition(curTime, preview = false, lastPage = true)
        val totalPageTime = curTime - lastActivityTime
        sender.sendEvent(event.eventName, event.toDurationParams(totalPageTime).addDocumentParams(currentPageName, currentPageId, curTime))
    }

    /**
     * Only switches the layout flag read by trackPageTransition and reports the switch; times
     * already counted stay unchanged.
     */
    private fun resumeTracking(event: ReaderEvent.PlayerOptionPageSingle) {
        isVisible = true
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(event.documentHash, event.profileId, curTime))
    }

    /**
     * Turning the flag off makes the next report for an odd page above 1 also cover the page
     * before it.
     */
    private fun pauseTracking(event: ReaderEvent.PlayerOptionPageDouble) {
        isVisible = false
        val curTime = System.currentTimeMillis()
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(event.documentHash, event.profileId, curTime))
    }

    // In double-page mode an odd page other than the first is shown together with
    // the page before it, so both pages are reported.
    private fun trackPageTransition(curTime: Long, preview: Boolean, lastPage: Boolean) {
        // Example: with isVisible false, page 5 sends pages 4 and 5, each with the full
        // activeTimeMillis; page 4 or page 1 sends only itself.
        if (isVisible || currentPage % 2 == 0 || currentPage == 1) {
            trackPage(currentPage, curTime, activeTimeMillis, preview, lastPage)
        } else {
            trackPage(currentPage - 1, curTime, activeTimeMillis, preview, lastPage)
            trackPage(currentPage, curTime, activeTimeMillis, preview, lastPage)
        }
    }

    /**
     * The report always names the stored document, not one taken from an event.
     */
    private fun trackPage(page: Int, curTime: Long, timeSpent: Long, preview: Boolean, lastPage: Boolean) {
        val pageEvent = createPageEvent(page, timeSpent, preview, lastPage)
        sender.sendEvent(pageEvent.eventName, pageEvent.toPageAndDurationParams().addDocumentParams(currentPageName, currentPageId, curTime))
    }

    /**
     * Fixes the time on the current page once per page: the first call after a reset sets it and
     * later calls keep it. Example: lastActivityTime 10_000 and a first flip at 13_000 give 3000,
     * and a second flip at 13_200 leaves 3000. A computed 0 counts as unset, so a later call can
     * replace it.
     */
    private fun markActiveStart(curTime: Long) {
        if (activeTimeMillis == 0L) {
            activeTimeMillis = curTime - lastActivityTime
        }
    }

    /**
     * Preview takes precedence over lastPage; with neither set a plain PageViewEvent is built.
     */
    private fun createPageEvent(page: Int, timeSpent: Long, preview: Boolean, lastPage: Boolean): PageViewEvent {
        return when {
            preview -> DocumentPreviewPageViewEvent(page, timeSpent)
            lastPage -> DocumentLastPageViewEvent(page, timeSpent)
            else -> PageViewEvent(page, timeSpent)
        }
    }

    /**
     * The open report uses the event's own hash and profile id, so storing them after sending does
     * not affect it; lastActivityTime starts the first page's clock.
     */
    private fun startPage(event: ReaderEvent.DocumentOpen) {
        val curTime = System.currentTimeMillis()
        pageStartTime = curTime
        lastActivityTime = curTime
        restartPageStream()
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(event.documentHash, event.profileId, curTime))
        currentPageName = event.documentHash
        currentPageId = event.profileId
        currentPage = event.page
    }

    /**
     * Flowable.create runs its lambda only on subscription, so pageEmitter is assigned inside
     * initPageChangeStream; LATEST keeps just the newest page change if the subscriber falls
     * behind.
     */
    private fun restartPageStream() {
        cancelPending()
        pageChanges = Flowable.create({ emitter: FlowableEmitter<ReaderEvent.PageChange> ->
            pageEmitter = emitter
        }, BackpressureStrategy.LATEST)
        initPageChangeStream()
    }

    /**
     * Completing the emitter ends the old stream, and disposing the subscription drops any page
     * change still waiting in the debounce; the old emitter then counts as cancelled, so
     * emitPageChange ignores it.
     */
    private fun cancelPending() {
        pageEmitter?.takeIf { !it.isCancelled }?.onComplete()
        pageChangeSubscription?.dispose()
    }

    /**
     * Runs inside handle's lock; the map and doOnNext steps run synchronously here, and only the
     * debounce hands the settled item to another thread.
     */
    private fun emitPageChange(event: ReaderEvent.PageChange) {
        pageEmitter?.takeIf { !it.isCancelled }?.onNext(event)
    }

    // Page changes are debounced so that quickly flipped pages are not reported.
    private fun initPageChangeStream() {
        // Worked path: with page 2 shown, flips to pages 3 and 4 within 500 ms; the first flip
        // fixes page 2's time, page 3 is swallowed by the debounce, and 500 ms after the flip to 4
        // handlePageChange reports page 2 and moves to page 4 with that flip's timestamp. onNext
        // takes the instance lock because debounce delivers on the computation scheduler.
        pageChangeSubscription = pageChanges
            .map(PageTimestamp)
            .doOnNext { (event, curTime) -> markActiveStart(curTime) }
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribeBy(onError = ErrorLogger::logError, onNext = { (event, curTime) -> synchronized(this) { handlePageChange(event, curTime) } })
    }

    /**
     * The page being left is reported before currentPage is overwritten; then the clock restarts
     * at the flip time and activeTimeMillis returns to 0 so markActiveStart measures the new page.
     * For a LastPageChange, the page being left is reported as a last-page view.
     */
    private fun handlePageChange(event: ReaderEvent.PageChange, curTime: Long) {
        trackPageTransition(curTime, preview = false, lastPage = event is ReaderEvent.LastPageChange)
        sender.sendEvent(event.eventName, event.toPageParams().addDocumentParams(currentPageName, currentPageId, curTime))
        currentPage = event.page
        lastActivityTime = curTime
        activeTimeMillis = 0
    }

    /**
     * Disposing first drops a page change still inside the debounce window, so the close reports
     * the page shown before it. Example: opened at 1_000_000 and closed at 1_090_000 gives a total
     * duration of 90_000. The fields then return to their start values so the next DocumentOpen
     * begins clean.
     */
    private fun resetSession(event: ReaderEvent.DocumentClose) {
        val curTime = System.currentTimeMillis()
        pageChangeSubscription?.dispose()
        markActiveStart(curTime)
        trackPageTransition(curTime, preview = false, lastPage = false)
        val totalDuration = curTime - pageStartTime
        cancelPending()
        sender.sendEvent(event.eventName, event.toPageDurationParams(currentPage, totalDuration).addDocumentParams(currentPageName, currentPageId, curTime))
        currentPageName = ""
        currentPageId = -1
        currentPage = 1
        pageStartTime = 0
        activeTimeMillis = 0
        lastActivityTime = 0
        isVisible = true
    }

    /**
     * Stamps each page change as it is emitted, before the debounce, so its time is when the flip
     * happened and not 500 ms later.
     */
    private object PageTimestamp : (ReaderEvent.PageChange) -> Pair<ReaderEvent.PageChange, Long> {
        override fun invoke(p1: ReaderEvent.PageChange) = p1 to System.currentTimeMillis()
    }

    /**
     * An error ends the subscription, so page changes are not tracked again until a DocumentOpen
     * builds a new stream.
     */
    private object ErrorLogger {
        fun logError(e: Throwable) {
            Logger.error("Error occurs during processing Page Change events: $e")
        }
    }
}
