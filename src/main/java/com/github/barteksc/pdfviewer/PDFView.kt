/*
 * Displays a PDF as a scrollable, zoomable Android view. A Configurator gathers the settings, and
 * load() starts a loader picked by the source's type; the loader's callback parks the opened
 * document until the view has a size, and then openPendingDocument builds the PdfFile layout and
 * the search, thumbnail and media helpers around it. The position is two offsets that moveTo
 * clamps, and gestures, flings, snaps and jumps all go through moveTo, which also tracks the
 * current page and the scroll handle. Visible pages are rendered on a background HandlerThread
 * into a byte-bounded LruCache, and onDraw paints them (or white rectangles until they arrive)
 * plus search highlights. recycle() tears everything down and runs before each new load.
 */
package com.github.barteksc.pdfviewer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.LruCache
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.OverScroller
import android.widget.RelativeLayout
import app.highlight.LinkHighlightConfig
import app.highlight.MediaElementRenderer
import app.keyboard.PageFitPolicy
import app.model.LastPageItem
import app.pdf.loader.BasePdfLoader
import app.pdf.loader.DocumentSourceLoader
import app.pdf.loader.LinearizedPdfLoader
import app.pdfviewer.ui.MoreIssuesView
import app.scroll.ScrollHandle
import com.github.barteksc.pdfviewer.exception.PageRenderingException
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.util.Size
import listeners.ErrorListener
import listeners.GroupSelectListener
import listeners.LoadCompleteListener
import listeners.PageChangeListener
import listeners.PageErrorListener
import paging.PageListener
import pdf.source.AbstractDocumentSource
import pdf.source.FileDocumentSource
import pdf.source.LinearizedDocumentSource
import pdf.thumbnail.ThumbnailCache
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Shows a PDF document page by page: lays the pages out through [PdfFile] (one or two pages a
 * container), draws the visible ones, scrolls, flings and zooms with the fingers, snaps to whole
 * pages in swipe mode, highlights search results and shows the "more issues" view on the blank
 * page after the last one. Documents are opened through the shared services of [A_2].
 */
class PDFView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * The strings the viewer keeps for its controls: the scroll-mode labels that PdfViewerFragment
     * also hands to the settings picker (header, swipe, scroll), the fit-width and rotate labels,
     * and the text selection menu's labels.
     */
    data class PdfViewStrings(
        val scrollModeHeader: String = "",
        val scrollModeSwipe: String = "",
        val scrollModeScroll: String = "",
        val fitWidth: String = "",
        val rotate: String = "",
        val selMenuCopy: String = "",
        val selMenuShare: String = "",
        val selMenuSelAll: String = "",
        val selMenuWebSearch: String = "",
    )

    /**
     * Set only by openPendingDocument and setAutoSpacing, and cleared by recycle. renderPage
     * compares against it by identity, so renders made for a replaced PdfFile are thrown away.
     */
    var pdfFile: PdfFile? = null
        private set

    /**
     * Page at the centre of the view along the scrolling axis, recomputed by updateCurrentPage
     * after each move; jumpTo sets it directly to its clamped target.
     */
    var currentPage: Int = 0
        private set

    /**
     * Screen x of the content's left edge: zero or negative when the content is wider than the
     * view, and a positive centring margin when it is narrower (see clampOffset). Content x equals
     * screen x minus this.
     */
    var currentXOffset: Float = 0f
        private set

    var currentYOffset: Float = 0f
        private set

    /**
     * Factor from unzoomed layout coordinates to screen pixels; zoomTo keeps it within
     * minZoom..maxZoom.
     */
    var zoom: Float = DEFAULT_MIN_SCALE
        private set

    /**
     * minZoom also serves as the unzoomed level: isZooming compares against it, and
     * openPendingDocument and recycle reset zoom to it.
     */
    var minZoom: Float = DEFAULT_MIN_SCALE
    var midZoom: Float = DEFAULT_MID_SCALE
    var maxZoom: Float = DEFAULT_MAX_SCALE

    /** True when pages follow each other downwards, false when they follow sideways. */
    var isSwipeVertical: Boolean = true
        set(value) {
            // Assigning the current value does nothing, so there is no relayout and no bitmap
            // eviction.
            if (field == value) return
            field = value
            relayout()
        }

    /**
     * View-side copies of the Configurator's flags, taken in load() and changeable later through
     * the setters below.
     */
    private var pageSnap = false
    private var pageFling = false
    private var autoSpacing = false

    var pdfViewStrings: PdfViewStrings = PdfViewStrings()
        private set

    var thumbnailsProvider: ThumbnailCache? = null
        private set

    var mediaElementsProvider: MediaElementRenderer? = null
        private set

    /** The text of each page, as extracted for search (null for a page without text). */
    var searchResultProvider: List<String?> = emptyList()
        private set

    var documentDetails: DocumentDetails? = null
        private set

    /** Index of the first "more issues" item shown on the last page. */
    var lastVisibleLastPageItemPosition: Int = 0
        private set

    val pageCount: Int
        get() = pdfFile?.pageCount ?: 0

    val documentMeta: PdfDocument.Meta?
        get() = pdfFile?.documentMeta

    val tableOfContents: List<PdfDocument.Bookmark>
        get() = pdfFile?.tableOfContents ?: emptyList()

    /**
     * The Configurator of the latest load. recycle does not clear it, so its listeners and flags
     * stay readable by later callbacks.
     */
    private var configurator: Configurator? = null
    private var loader: BasePdfLoader? = null
    private var scrollHandle: ScrollHandle? = null
    private var searchHandler: SearchHandler? = null
    private var moreIssuesView: MoreIssuesView? = null
    private var pageItems: List<LastPageItem> = emptyList()
    private var overlayVisible = false
    /**
     * True from construction and after recycle() until the next load() finishes copying settings.
     * Loader callbacks check it so that results of a torn-down load are ignored.
     */
    private var recycled = true
    /**
     * A document delivered while the view still had no size; openPendingDocument consumes it once
     * width and height are non-zero.
     */
    private var pendingDocument: Pair<PdfDocument, MetaData>? = null

    /**
     * One background thread runs every renderPage task and the posted document close, so these run
     * one after another and never overlap.
     */
    private val renderThread = HandlerThread("PDF renderer").apply { start() }
    private val renderHandler = Handler(renderThread.looper)
    /**
     * Rendered bitmaps and page errors are sent back through this handler, because the cache,
     * invalidate and the listeners are used on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Bitmaps are keyed by page index. sizeOf counts bytes, so the cache holds up to CACHE_BYTES
     * (64 MiB) and evicts the least recently used pages beyond that. Example: a 2048×1448
     * ARGB_8888 bitmap counts 2048*1448*4 ≈ 11.9 MB, so about five such pages fit.
     */
    private val pageBitmaps = object : LruCache<Int, RenderedPage>(CACHE_BYTES) {
        override fun sizeOf(key: Int, value: RenderedPage): Int = value.bitmap.byteCount
    }
    /**
     * Pages whose render is queued or running. The UI thread and the render thread both touch it,
     * so every access synchronizes on it. It keeps a page from being queued twice.
     */
    private val requestedPages = mutableSetOf<Int>()

    private val pagePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val blankPaint = Paint().apply { color = Color.WHITE }
    private val highlightPaint = Paint().apply { color = Color.argb(90, 255, 213, 0) }
    private val selectedHighlightPaint = Paint().apply { color = Color.argb(120, 255, 140, 0) }

    /**
     * Drives both free flings and the fixed-length snap animations; flinging tells computeScroll
     * to follow it.
     */
    private val scroller = OverScroller(context)
    private var flinging = false
    /**
     * True between onScaleBegin and onScaleEnd, so a finger lift during a pinch neither snaps nor
     * loads pages.
     */
    private var scaling = false

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true claims the gesture so that the later scroll, fling and tap callbacks
        // arrive; a new touch also halts any running fling or snap.
        override fun onDown(e: MotionEvent): Boolean {
            stopFling()
            return true
        }

        // A tap on a link follows the link; any other tap goes to performClick, so the view's
        // click listener still fires.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (!handleLinkTap(e.x, e.y)) performClick()
            return true
        }

        // Toggles the zoom: below midZoom it zooms to midZoom around the tap, otherwise it returns
        // to minZoom. When double tap is disabled, returning false leaves the event unhandled.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (configurator?.enableDoubletap == false) return false
            if (zoom < midZoom) zoomCenteredTo(midZoom, PointF(e.x, e.y)) else resetZoom()
            loadVisiblePages()
            return true
        }

        // GestureDetector reports distances as old position minus new, so subtracting them moves
        // the content with the finger.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            moveTo(currentXOffset - distanceX, currentYOffset - distanceY)
            return true
        }

        // With pageFling on and no zoom, a fling moves exactly one container along the axis;
        // otherwise the scroller flings freely in both directions.
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (pageFling && !isZooming()) {
                val velocity = if (isSwipeVertical) velocityY else velocityX
                flingToNeighbour(velocity)
            } else {
                startFling(velocityX, velocityY)
            }
            return true
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            scaling = true
            return true
        }

        // scaleFactor is relative to the previous scale event, so it multiplies the current zoom.
        // Example: zoom 1.5 with factor 1.1 gives 1.65, while 2.9 with 1.1 would give 3.19 and is
        // capped at maxZoom 3.0.
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val wanted = (zoom * detector.scaleFactor).coerceIn(minZoom, maxZoom)
            zoomCenteredTo(wanted, PointF(detector.focusX, detector.focusY))
            return true
        }

        // Bitmaps are requested once, when the pinch ends, not on every scale step.
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            scaling = false
            loadVisiblePages()
        }
    })

    init {
        // A ViewGroup skips onDraw by default; clearing that flag lets onDraw paint the pages.
        setWillNotDraw(false)
    }

    // --- configuration and loading ---

    fun fromSource(source: AbstractDocumentSource): Configurator = Configurator(source)

    /** Collects the settings for one document; [load] opens it. */
    inner class Configurator internal constructor(internal val source: AbstractDocumentSource) {
        // Page shown once the document opens; it is also passed to the loader's startLoading.
        internal var defaultPage = 0
        internal var swipeHorizontal = false
        internal var pageSnap = false
        internal var pageFling = false
        internal var autoSpacing = false
        // Page spacing in dp. It is converted to pixels with the display density when a PdfFile is
        // built, and also passed unconverted as a float.
        internal var spacingDp = 0
        internal var pageFitPolicy = PageFitPolicy.WIDTH
        internal var fitEachPage = false
        // When false, onTouchEvent skips the gesture detector entirely, so drags, flings, taps,
        // link taps and double taps stop, but pinch zoom still works.
        internal var enableSwipe = true
        internal var enableDoubletap = true
        internal var annotationRendering = false
        internal var lastPage = false
        internal var mediaElements = false
        internal var linkHighlight: LinkHighlightConfig? = null
        internal var pageSeparator: Drawable? = null
        internal var strings = PdfViewStrings()
        internal var scrollHandle: ScrollHandle? = null
        internal var onError: ErrorListener? = null
        internal var onPageError: PageErrorListener? = null
        internal var onLoad: LoadCompleteListener? = null
        internal var onPageChange: PageChangeListener? = null
        internal var onGroupSelect: GroupSelectListener? = null

        fun defaultPage(page: Int) = apply { defaultPage = page }
        fun swipeHorizontal(horizontal: Boolean) = apply { swipeHorizontal = horizontal }
        fun pageSnap(snap: Boolean) = apply { pageSnap = snap }
        fun pageFling(fling: Boolean) = apply { pageFling = fling }
        fun autoSpacing(auto: Boolean) = apply { autoSpacing = auto }
        fun spacing(dp: Int) = apply { spacingDp = dp }
        fun pageFitPolicy(policy: PageFitPolicy) = apply { pageFitPolicy = policy }
        fun fitEachPage(fit: Boolean) = apply { fitEachPage = fit }
        fun enableSwipe(enable: Boolean) = apply { enableSwipe = enable }
        fun enableDoubletap(enable: Boolean) = apply { enableDoubletap = enable }
        fun enableAnnotationRendering(enable: Boolean) = apply { annotationRendering = enable }
        fun lastPage(show: Boolean) = apply { lastPage = show }
        fun mediaElements(enable: Boolean) = apply { mediaElements = enable }
        fun linkHighlight(config: LinkHighlightConfig) = apply { linkHighlight = config }
        fun pageSeparator(drawable: Drawable?) = apply { pageSeparator = drawable }
        fun strings(value: PdfViewStrings) = apply { strings = value }
        fun scrollHandle(handle: ScrollHandle?) = apply { scrollHandle = handle }
        fun onError(listener: ErrorListener) = apply { onError = listener }
        fun onPageError(listener: PageErrorListener) = apply { onPageError = listener }
        fun onLoad(listener: LoadCompleteListener) = apply { onLoad = listener }
        fun onPageChange(listener: PageChangeListener) = apply { onPageChange = listener }
        fun onGroupSelect(listener: GroupSelectListener) = apply { onGroupSelect = listener }

        // recycle() runs first, so the previous document, its bitmaps and its scroll handle are
        // gone before the new settings are copied in. The isSwipeVertical setter's relayout
        // returns at once here, because recycle cleared pdfFile.
        fun load() {
            recycle()
            this@PDFView.configurator = this
            this@PDFView.isSwipeVertical = !swipeHorizontal
            this@PDFView.pageSnap = pageSnap
            this@PDFView.pageFling = pageFling
            this@PDFView.autoSpacing = autoSpacing
            this@PDFView.pdfViewStrings = strings
            this@PDFView.scrollHandle = scrollHandle
            // From here on, callbacks act on the loader's results again.
            recycled = false
            startLoading(this)
        }
    }

    private fun startLoading(config: Configurator) {
        val services = A_2.a
        // onPageLoaded removes a page's cached bitmap, so a bitmap drawn from incomplete page data
        // is not shown again.
        val callback = object : PdfiumDownloadManager.DownloadCallback {
            override fun onPageLoaded(page: Int) {
                pageBitmaps.remove(page)
                invalidate()
            }

            override fun onError(exception: Exception) {
                if (!recycled) config.onError?.onError(exception)
            }

            override fun onDocumentLoaded(pdfDocument: PdfDocument, metaData: MetaData) {
                if (recycled) return
                pendingDocument = pdfDocument to metaData
                // Building the layout needs the view's size. Before the first layout, the document
                // waits in pendingDocument and onSizeChanged opens it.
                if (width > 0 && height > 0) openPendingDocument() else requestLayout()
            }
        }
        // As an expression, this when compiles only because these two types cover every
        // AbstractDocumentSource. Each loader gets the same callback.
        loader = when (val source = config.source) {
            is FileDocumentSource -> DocumentSourceLoader(
                services.pdfiumCore, services.downloader, services.migrator, callback, source,
            )
            is LinearizedDocumentSource -> LinearizedPdfLoader(
                services.pdfiumCore, services.downloader, callback, source,
            )
        }.also { it.startLoading(config.defaultPage) }
    }

    /**
     * Returns when nothing is pending or no configuration exists. pendingDocument is cleared
     * before building, so a second call, such as one posted by onSizeChanged, does nothing.
     */
    private fun openPendingDocument() {
        val (document, metaData) = pendingDocument ?: return
        val config = configurator ?: return
        pendingDocument = null
        val density = resources.displayMetrics.density
        // A failure while building the layout goes to onError and leaves pdfFile null, so the view
        // keeps showing nothing and touches fall through to the default handling.
        val file = try {
            PdfFile(
                A_2.a.pdfiumCore, document, config.pageFitPolicy, Size(width, height),
                metaData.documentDetails.pageSizes, null, emptyList(), autoSpacing, isSwipeVertical,
                (config.spacingDp * density).toInt(), config.fitEachPage, config.spacingDp.toFloat(),
                config.lastPage, true,
            )
        } catch (e: Exception) {
            config.onError?.onError(e)
            return
        }
        pdfFile = file
        documentDetails = metaData.documentDetails
        searchResultProvider = metaData.searchText
        thumbnailsProvider = ThumbnailCache(metaData.thumbnailsDir, emptyList(), config.source.secretKey)
        mediaElementsProvider = MediaElementRenderer(config.mediaElements, metaData.elements, file, context.packageManager)
        // The search handler reaches back into the view: reload redraws, and showPage jumps
        // without animation.
        searchHandler = SearchHandler(file, A_2.a.pdfiumCore, object : PageListener {
            override fun reload() = invalidate()
            override fun showPage(pageIndex: Int) = jumpTo(pageIndex)
        })
        // Each newly opened document starts unzoomed, whatever zoom the previous one had.
        zoom = minZoom
        scrollHandle?.setupLayout(this)
        // the listener sets the scroll handle up (its thumbnails) before the first page change reaches it
        config.onLoad?.onDocumentLoaded(file.pageCount, metaData.documentDetails)
        // jumpTo passes the default page through clampPageIndex before positioning.
        jumpTo(config.defaultPage)
        notifyPageChanged(true)
    }

    /** Closes the document and drops everything shown; the view can load another document after. */
    fun recycle() {
        // Set first, so loader callbacks arriving during teardown are ignored.
        recycled = true
        loader?.cancel()
        loader = null
        // Drops queued renders that have not started. A render already running finishes, but its
        // bitmap is discarded because pdfFile no longer matches.
        renderHandler.removeCallbacksAndMessages(null)
        synchronized(requestedPages) { requestedPages.clear() }
        pageBitmaps.evictAll()
        searchHandler?.reset()
        searchHandler = null
        // the handle is set up (setupLayout) only once a document opened
        if (pdfFile != null) scrollHandle?.removeFromParent()
        scrollHandle = null
        moreIssuesView?.let { removeView(it) }
        moreIssuesView = null
        val file = pdfFile
        pdfFile = null
        pendingDocument = null
        // The close is queued on the render thread behind any render still running there, so the
        // document is not closed while a page is being drawn from it.
        if (file != null) renderHandler.post { file.close() }
        currentPage = 0
        currentXOffset = 0f
        currentYOffset = 0f
        zoom = minZoom
    }

    override fun onDetachedFromWindow() {
        recycle()
        // the document's close, posted by recycle, still runs before the renderer's thread ends
        renderThread.quitSafely()
        super.onDetachedFromWindow()
    }

    /**
     * Zero sizes are ignored. With a document waiting, opening is posted instead of run inside
     * this callback; otherwise an open document is laid out for the new size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= 0 || h <= 0) return
        if (pendingDocument != null) {
            post { openPendingDocument() }
        } else {
            relayout()
        }
    }

    /** Lays the pages out again for the view's size and axis and keeps the current page in view. */
    private fun relayout() {
        val file = pdfFile ?: return
        if (width <= 0 || height <= 0) return
        // The page is read before updateViewSizeAndOrientation changes the layout, so the same
        // page stays in view after a resize or an axis change.
        val page = currentPage
        file.updateViewSizeAndOrientation(Size(width, height), configurator?.fitEachPage ?: false, isSwipeVertical)
        // The cached bitmaps were sized for the old layout.
        pageBitmaps.evictAll()
        jumpTo(page)
    }

    // --- scroll mode ---

    fun setPageSnap(snap: Boolean) {
        // Read at each finger lift through snapToCurrentPage, so the change applies from the next
        // release.
        pageSnap = snap
    }

    fun setPageFling(fling: Boolean) {
        // Read in onFling, so the next fling uses the new mode.
        pageFling = fling
    }

    fun setAutoSpacing(auto: Boolean) {
        if (autoSpacing == auto) return
        autoSpacing = auto
        // the spacing is part of the layout, so the document is laid out again
        val file = pdfFile ?: return
        val config = configurator ?: return
        val page = currentPage
        // A new PdfFile replaces the old one and reuses the open PdfDocument, and the search
        // handler is pointed at it. Because pdfFile's identity changes, renders still queued for
        // the old PdfFile are discarded.
        pdfFile = PdfFile(
            A_2.a.pdfiumCore, file.pdfDocument, config.pageFitPolicy, Size(width, height),
            documentDetails?.pageSizes ?: emptyList(), null, emptyList(), autoSpacing, isSwipeVertical,
            (config.spacingDp * resources.displayMetrics.density).toInt(), config.fitEachPage,
            config.spacingDp.toFloat(), config.lastPage, true,
        ).also { searchHandler?.pdfFile = it }
        pageBitmaps.evictAll()
        jumpTo(page)
    }

    fun isPageSnap(): Boolean = pageSnap

    /** True when a container holds two pages side by side. */
    fun isDoublePageMode(): Boolean {
        val file = pdfFile ?: return false
        // Checks one container at a time and stops at the first one that holds more than one page.
        return (0 until file.layoutCount).any { file.getLayout(it).pageIndices.size > 1 }
    }

    /** True while the pages are shown larger than their fitted size. */
    fun isZooming(): Boolean = zoom != minZoom

    // --- position ---

    fun getPageAtPositionOffset(positionOffset: Float): Int {
        // Maps a 0..1 scroll fraction to the page at the view's centre: the fraction picks the
        // scrolled distance, and half the view length is added. Example: length 10000, view 2000,
        // fraction 0.5 gives 0.5*8000+1000 = 5000.
        val file = pdfFile ?: return 0
        val length = file.getScaledTotalLength(zoom)
        val viewLength = if (isSwipeVertical) height else width
        val pos = positionOffset.coerceIn(0f, 1f) * max(0f, length - viewLength) + viewLength / 2f
        return findPageAtCenter(pos)
    }

    /** The pages shown together with [page] (both pages of a spread in double-page mode). */
    fun getPagesOf(page: Int): IntArray? {
        val file = pdfFile ?: return null
        // An out-of-range page yields null rather than a clamped page.
        if (page < 0 || page >= file.pageCount) return null
        return file.getLayoutForPage(page).pageIndices
    }

    /** The point on screen as a point in zoomed content coordinates. */
    fun mapScreenPoint(x: Float, y: Float): PointF = PointF(x - currentXOffset, y - currentYOffset)

    /** The point in zoomed content coordinates as a point on screen, or null before a document is shown. */
    fun mapContentPoint(x: Float, y: Float): PointF? {
        if (pdfFile == null) return null
        return PointF(x + currentXOffset, y + currentYOffset)
    }

    fun jumpTo(page: Int, withAnimation: Boolean = false) {
        val file = pdfFile ?: return
        if (file.pageCount == 0) return
        // Positioning uses the clamped index, and the same index becomes currentPage.
        val index = file.clampPageIndex(page)
        val layout = file.getLayoutForPage(index)
        val viewLength = if (isSwipeVertical) height else width
        val start = layout.getScaledOffset(zoom)
        val span = layout.getScaledSpan(zoom)
        // a container smaller than the view is centred, a longer one starts at the view's edge
        val pos = if (span < viewLength) start + span / 2 - viewLength / 2f else start
        // An animated jump moves only along the scrolling axis and keeps the cross offset.
        if (withAnimation) {
            val from = if (isSwipeVertical) currentYOffset else currentXOffset
            animateTo(from, -pos)
        } else if (isSwipeVertical) {
            moveTo(currentXOffset, -pos)
        } else {
            moveTo(-pos, currentYOffset)
        }
        // Set after moveTo, so the requested page wins over whichever page updateCurrentPage found
        // nearest the centre. During an animation it is already the target.
        currentPage = index
        notifyPageChanged(true)
        loadVisiblePages()
    }

    fun moveTo(offsetX: Float, offsetY: Float) {
        val file = pdfFile
        // Without a document, the offsets are stored unclamped.
        if (file == null) {
            currentXOffset = offsetX
            currentYOffset = offsetY
            return
        }
        val length = file.getScaledTotalLength(zoom)
        // The cross-axis content size is taken as the view's cross size times zoom, not measured
        // from the pages, so at zoom 1 nothing scrolls sideways.
        val cross = (if (isSwipeVertical) width else height) * zoom
        if (isSwipeVertical) {
            currentYOffset = clampOffset(offsetY, length, height.toFloat())
            currentXOffset = clampOffset(offsetX, cross, width.toFloat())
        } else {
            currentXOffset = clampOffset(offsetX, length, width.toFloat())
            currentYOffset = clampOffset(offsetY, cross, height.toFloat())
        }
        // Every move updates the centred page and the handle and then redraws. Bitmaps are not
        // requested here; they are requested when gestures and animations end.
        updateCurrentPage()
        updateScrollHandle()
        invalidate()
    }

    private fun clampOffset(offset: Float, contentLength: Float, viewLength: Float): Float {
        // content shorter than the view is centred
        if (contentLength <= viewLength) return (viewLength - contentLength) / 2
        return offset.coerceIn(viewLength - contentLength, 0f)
    }

    fun moveRelativeTo(dx: Float, dy: Float) = moveTo(currentXOffset + dx, currentYOffset + dy)

    private fun findPageAtCenter(pos: Float): Int {
        val file = pdfFile ?: return 0
        // pos is the coordinate along the scrolling axis; the cross coordinate is the middle of
        // the visible cross range.
        val x = if (isSwipeVertical) -currentXOffset + width / 2f else pos
        val y = if (isSwipeVertical) pos else -currentYOffset + height / 2f
        val page = file.findPageIndexAt(x, y, zoom)
        if (page >= 0) return page
        // When the point falls between pages (a negative index), the first page of the container
        // at pos is used, or 0 for an empty container.
        return file.getLayout(file.findLayoutIndexAt(pos, zoom)).pageIndices.firstOrNull() ?: 0
    }

    private fun updateCurrentPage() {
        val file = pdfFile ?: return
        if (file.pageCount == 0) return
        val center = if (isSwipeVertical) -currentYOffset + height / 2f else -currentXOffset + width / 2f
        val page = findPageAtCenter(center)
        if (page != currentPage) {
            currentPage = page
            // Not forced: listeners hear about it only while a document is loaded.
            notifyPageChanged(false)
        }
    }

    private fun notifyPageChanged(force: Boolean) {
        val file = pdfFile ?: return
        // Unforced calls reach the handle and listener only while recycled is false. The handle
        // gets every page of a spread.
        if (force || !recycled) {
            scrollHandle?.setPageNum(getPagesOf(currentPage) ?: intArrayOf(currentPage))
            configurator?.onPageChange?.onPageChanged(currentPage, file.pageCount)
        }
    }

    private fun updateScrollHandle() {
        val handle = scrollHandle ?: return
        val file = pdfFile ?: return
        val length = file.getScaledTotalLength(zoom)
        val viewLength = if (isSwipeVertical) height else width
        // Example: length 10000, view 2000, offset -4000 gives a fraction of 4000/8000 = 0.5.
        // Content no longer than the view leaves the handle where it is.
        val scrollable = length - viewLength
        if (scrollable <= 0) return
        val offset = if (isSwipeVertical) currentYOffset else currentXOffset
        handle.setScroll((-offset / scrollable).coerceIn(0f, 1f))
    }

    // --- zoom ---

    @JvmName("zoomLevel")
    fun getZoom(): Float = zoom

    fun zoomTo(newZoom: Float) {
        // Only the scale changes; offsets are neither adjusted nor clamped and nothing redraws
        // until a moveTo, as in zoomCenteredTo.
        zoom = newZoom.coerceIn(minZoom, maxZoom)
    }

    fun zoomCenteredTo(newZoom: Float, pivot: PointF) {
        val old = zoom
        zoomTo(newZoom)
        // The factor uses the clamped zoom, so a request beyond maxZoom moves the content only as
        // much as the zoom really changed.
        val factor = zoom / old
        // Keeps the content point under the pivot fixed. Example: pivot x 500, offset -100, zoom 1
        // to 2: 500 - 600*2 = -700, and the point once at 600 (now 1200) stays at screen x 500.
        moveTo(
            pivot.x - (pivot.x - currentXOffset) * factor,
            pivot.y - (pivot.y - currentYOffset) * factor,
        )
    }

    fun resetZoom() {
        // Pivots on the view's centre.
        zoomCenteredTo(minZoom, PointF(width / 2f, height / 2f))
    }

    // --- fling and snap ---

    fun stopFling() {
        // Clearing flinging also stops computeScroll from moving the content any further.
        if (!scroller.isFinished) scroller.forceFinished(true)
        flinging = false
    }

    private fun startFling(velocityX: Float, velocityY: Float) {
        val file = pdfFile ?: return
        val length = file.getScaledTotalLength(zoom)
        val cross = (if (isSwipeVertical) width else height) * zoom
        val contentWidth = if (isSwipeVertical) cross else length
        val contentHeight = if (isSwipeVertical) length else cross
        // The bounds match the range clampOffset allows, from view minus content up to 0; content
        // smaller than the view gets 0..0, and moveTo centres it.
        scroller.fling(
            currentXOffset.toInt(), currentYOffset.toInt(), velocityX.toInt(), velocityY.toInt(),
            min(0f, width - contentWidth).toInt(), 0, min(0f, height - contentHeight).toInt(), 0,
        )
        flinging = true
        // Starts computeScroll running on the coming frames.
        postInvalidateOnAnimation()
    }

    private fun flingToNeighbour(velocity: Float) {
        val file = pdfFile ?: return
        val layoutIndex = file.findLayoutIndexAt(
            if (isSwipeVertical) -currentYOffset + height / 2f else -currentXOffset + width / 2f, zoom,
        )
        // A negative velocity (finger moving up or left) advances to the next container and a
        // positive one goes back. coerceIn keeps the target in range, so flinging past either end
        // re-centres the current container.
        val target = (if (velocity < 0) layoutIndex + 1 else layoutIndex - 1).coerceIn(0, file.layoutCount - 1)
        // An empty container ends the fling without moving.
        val page = file.getLayout(target).pageIndices.firstOrNull() ?: return
        jumpTo(page, true)
    }

    private fun snapToCurrentPage() {
        // Only in swipe mode and unzoomed: after a drag, the current page's container animates
        // back into its resting place.
        if (!pageSnap || isZooming() || pdfFile == null) return
        jumpTo(currentPage, true)
    }

    private fun animateTo(from: Float, to: Float) {
        stopFling()
        // from and to are offsets along the scrolling axis; the scroller takes them truncated to
        // whole pixels, and SNAP_DURATION in milliseconds.
        val distance = (to - from).toInt()
        if (isSwipeVertical) {
            scroller.startScroll(currentXOffset.toInt(), from.toInt(), 0, distance, SNAP_DURATION)
        } else {
            scroller.startScroll(from.toInt(), currentYOffset.toInt(), distance, 0, SNAP_DURATION)
        }
        // The flinging flag is reused, so computeScroll drives this animation like a fling.
        flinging = true
        postInvalidateOnAnimation()
    }

    override fun computeScroll() {
        super.computeScroll()
        // While the scroller runs, each frame moves to its current position. On the first frame
        // after it finishes, flinging clears and the pages now visible are requested.
        if (flinging && scroller.computeScrollOffset()) {
            moveTo(scroller.currX.toFloat(), scroller.currY.toFloat())
            postInvalidateOnAnimation()
        } else if (flinging) {
            flinging = false
            loadVisiblePages()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (pdfFile == null) return super.onTouchEvent(event)
        val configuration = configurator
        // Every event reaches the scale detector. The gesture detector is called before the ||, so
        // it sees the whole event sequence even when the scale detector handled it.
        var handled = scaleDetector.onTouchEvent(event)
        if (configuration?.enableSwipe != false) handled = gestureDetector.onTouchEvent(event) || handled
        // On release, unless a fling or pinch is underway, swipe mode snaps back and missing
        // bitmaps are requested; either way the scroll handle is asked to hide.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            if (!flinging && !scaling) {
                snapToCurrentPage()
                loadVisiblePages()
            }
            scrollHandle?.scheduleHide()
        }
        return handled || super.onTouchEvent(event)
    }

    // --- links ---

    private fun handleLinkTap(x: Float, y: Float): Boolean {
        val file = pdfFile ?: return false
        val point = mapScreenPoint(x, y)
        val page = file.findPageAtPointScaled(point, zoom)
        if (page < 0) return false
        val pageInfo = file.getPageInfo(page)
        // Dividing by zoom turns the tapped point into the unzoomed coordinates the page infos and
        // link bounds use.
        val docX = point.x / zoom
        val docY = point.y / zoom
        for (link in file.getPageLinks(page)) {
            val bounds = link.bounds ?: continue
            // The bounds are tested both as layout coordinates and relative to the page's top-left
            // corner.
            if (!bounds.contains(docX, docY) && !bounds.contains(docX - pageInfo.bounds.left, docY - pageInfo.bounds.top)) {
                continue
            }
            val target = link.destPageIdx
            val uri = link.uri
            // A link with a non-negative destination page is followed in the document, even when
            // it also has a uri.
            if (target != null && target >= 0) {
                jumpTo(target, true)
                return true
            }
            if (!uri.isNullOrEmpty()) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                    // Activity. A missing handler is only logged, and the tap still counts as
                    // handled.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    Log.w(TAG, "No activity for link $uri", e)
                }
                return true
            }
        }
        return false
    }

    // --- search ---

    fun search(term: String?) {
        val handler = searchHandler ?: return
        // A null or empty term clears the results; otherwise the search starts with the pages now
        // visible.
        if (term.isNullOrEmpty()) {
            handler.reset()
        } else {
            handler.startSearch(term, visiblePages())
        }
        invalidate()
    }

    fun selectSearchResult(resultIndex: Int, pageIndex: Int) {
        searchHandler?.selectResult(resultIndex, pageIndex)
        // Jumps without animation so the selected result shows at once.
        jumpTo(pageIndex)
        invalidate()
    }

    fun clearSearch() {
        searchHandler?.reset()
        invalidate()
    }

    // --- last page ---

    /** Shows the issues offered on the blank page after the last one, starting at [scrollTo]. */
    fun setPageItems(data: List<LastPageItem>, scrollTo: Int) {
        pageItems = data
        lastVisibleLastPageItemPosition = scrollTo
        // The MoreIssuesView is created once and reused on later calls. As the last child it draws
        // over the pages, and its back button animates back to page 0.
        val view = moreIssuesView ?: MoreIssuesView(context).also { created ->
            moreIssuesView = created
            created.setMoreIssuesItemListener { documentId, groupName ->
                configurator?.onGroupSelect?.onGroupSelected(documentId, groupName)
            }
            created.setBackButtonListener { jumpTo(0, true) }
            addViewSafely(created, childCount)
        }
        view.setItems(data, scrollTo)
        invalidate()
    }

    /** Draws the pages again from scratch (after the document's data changed). */
    fun refresh() {
        pageBitmaps.evictAll()
        loadVisiblePages()
        invalidate()
    }

    /** A dimming overlay over the pages (while a child screen is shown on top). */
    fun setOverlayVisible(show: Boolean) {
        overlayVisible = show
        invalidate()
    }

    /** Adds a child unless it already has a parent; a bad index adds it last. */
    fun addViewSafely(view: View, index: Int) {
        if (view.parent != null) return
        // Example: index 10 with 3 children adds at 3, and -1 adds at 0.
        addView(view, index.coerceIn(0, childCount))
    }

    // --- drawing ---

    private fun visiblePages(): List<Int> {
        val file = pdfFile ?: return emptyList()
        val pages = mutableListOf<Int>()
        // The visible rectangle in content coordinates: the negated offsets plus the view's size.
        val visible = RectF(-currentXOffset, -currentYOffset, -currentXOffset + width, -currentYOffset + height)
        for (layoutIndex in 0 until file.layoutCount) {
            val layout = file.getLayout(layoutIndex)
            // Every container is tested, and pages come back in container order, with both pages
            // of a spread included.
            if (RectF.intersects(layout.getContainerBounds(zoom), visible)) {
                layout.pageIndices.forEach { pages.add(it) }
            }
        }
        return pages
    }

    private fun pageRect(file: PdfFile, page: Int): RectF {
        val info = file.getPageInfo(page).bounds
        // Unzoomed page bounds scaled to the current zoom, in content coordinates.
        return RectF(info.left * zoom, info.top * zoom, info.right * zoom, info.bottom * zoom)
    }

    private fun loadVisiblePages() {
        val file = pdfFile ?: return
        val pages = visiblePages()
        searchHandler?.searchVisiblePages(pages)
        for (page in pages) {
            // Blank pages are never rendered; onDraw positions the MoreIssuesView there instead.
            if (file.isBlankPage(page) || !file.canShowPage(page)) continue
            val rect = pageRect(file, page)
            val target = renderSize(rect)
            val cached = pageBitmaps.get(page)
            // A cached bitmap at least as wide as needed is kept, so zooming out reuses a sharp
            // bitmap while zooming in asks for a larger one.
            if (cached != null && cached.bitmap.width >= target.first) continue
            // add returns false for a page already queued, so each page has at most one pending
            // render.
            val added = synchronized(requestedPages) { requestedPages.add(page) }
            if (!added) continue
            // The task captures this PdfFile, so renderPage can tell whether the document changed
            // in the meantime.
            renderHandler.post { renderPage(file, page, target.first, target.second) }
        }
    }

    private fun renderSize(rect: RectF): Pair<Int, Int> {
        // Scales down so the longer side is at most MAX_BITMAP_SIDE, never up. Example: 4096×2048
        // gives scale 0.5 and 2048×1024; 800×600 stays the same; each side is at least 1.
        val scale = min(1f, MAX_BITMAP_SIDE / max(rect.width(), rect.height()))
        return max(1, (rect.width() * scale).toInt()) to max(1, (rect.height() * scale).toInt())
    }

    private fun renderPage(file: PdfFile, page: Int, bitmapWidth: Int, bitmapHeight: Int) {
        try {
            // Runs on the render thread; a request for a replaced or recycled document returns
            // before any Pdfium call.
            if (pdfFile !== file) return
            file.openPage(page)
            val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
            file.renderPage(bitmap, page, Rect(0, 0, bitmapWidth, bitmapHeight), configurator?.annotationRendering ?: false)
            mainHandler.post {
                // Checked again on the UI thread, because the document may have changed while the
                // page was rendering.
                if (pdfFile === file) {
                    pageBitmaps.put(page, RenderedPage(bitmap))
                    invalidate()
                }
            }
        } catch (e: PageRenderingException) {
            // A PageRenderingException reports its own page and cause; other exceptions report the
            // requested page.
            mainHandler.post { configurator?.onPageError?.onPageError(e.page, e.cause) }
        } catch (e: Exception) {
            mainHandler.post { configurator?.onPageError?.onPageError(page, e) }
        } finally {
            // Runs in every case, so a failed or skipped page can be requested again.
            synchronized(requestedPages) { requestedPages.remove(page) }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val file = pdfFile ?: return
        canvas.save()
        // Pages and highlights are drawn in content coordinates by shifting the canvas by the
        // offsets.
        canvas.translate(currentXOffset, currentYOffset)
        for (page in visiblePages()) {
            val rect = pageRect(file, page)
            if (file.isBlankPage(page)) {
                positionMoreIssues(rect)
                continue
            }
            val rendered = pageBitmaps.get(page)
            if (rendered == null) {
                canvas.drawRect(rect, blankPaint)
            } else {
                // The bitmap is stretched into the page's zoomed rect, so one rendered at another
                // zoom shows scaled until a new one arrives.
                canvas.drawBitmap(rendered.bitmap, null, rect, pagePaint)
            }
        }
        searchHandler?.getSearchHighlights(zoom)?.forEach { highlight ->
            canvas.drawRect(highlight.rect, if (highlight.isSelected) selectedHighlightPaint else highlightPaint)
        }
        canvas.restore()
        // Drawn after restore, so the overlay covers the whole view in screen coordinates.
        if (overlayVisible) canvas.drawColor(OVERLAY_COLOR)
        // An empty cache, as after opening, refresh or relayout, leads to a load that is posted
        // rather than run inside drawing.
        if (pageBitmaps.size() == 0 && !flinging) post { loadVisiblePages() }
    }

    private fun positionMoreIssues(rect: RectF) {
        val view = moreIssuesView ?: return
        // rect is in content coordinates, so adding the offsets gives the screen position; zoom is
        // passed for the view's own scaling.
        view.setLayoutTransform(rect.left + currentXOffset, rect.top + currentYOffset, zoom)
    }

    private class RenderedPage(val bitmap: Bitmap)

    companion object {
        private val TAG = PDFView::class.java.simpleName
        /**
         * A scale of 1 shows pages at the size PdfFile fitted them to.
         */
        const val DEFAULT_MIN_SCALE = 1.0f
        const val DEFAULT_MID_SCALE = 1.75f
        const val DEFAULT_MAX_SCALE = 3.0f
        private const val SNAP_DURATION = 250
        /**
         * Upper bound on either bitmap side, used by renderSize.
         */
        private const val MAX_BITMAP_SIDE = 2048f
        private const val CACHE_BYTES = 64 * 1024 * 1024
        private val OVERLAY_COLOR = Color.argb(128, 0, 0, 0)
    }
}
