/*
 * Shows a PDF from a URL or a local file in a PDFTron PDFViewCtrl and acts as the PlayerView for a
 * PlayerPresenter, which decides when to open, load, search, bookmark and close. onCreate sets up
 * the view control, tool manager, toolbars, search overlay, settings popup and loading overlay,
 * and only then attaches the presenter. Download, load and page-change callbacks from the view
 * control go to the presenter, which calls back through the PlayerView overrides. Shared flags
 * such as isSearchMode, isAnnotationSelected, isTransitionRunning and pageIndicatorPinned keep the
 * search toolbar, thumbnail slider and page indicator in step. Scroll and zoom are saved before a
 * document is replaced and restored after it loads.
 */
package com.fenrivex.presentation.pdfplayer.pdftron

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.transition.TransitionInflater
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.DialogFragment
import androidx.transition.AutoTransition
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager

import app.animation.BackgroundAnimator
import app.image.ImageLoader
import app.pdfviewer.ui.ScrollDirection
import app.pdfviewer.ui.ScrollMode
import app.pdfviewer.ui.ScrollSettingsListener
import app.pdfviewer.ui.SettingsModePickerStrings
import app.pdfviewer.ui.SettingsModePickerView
import app.util.getColorCompat
import app.util.openInBrowser
import app.util.setSecureFlag
import app.util.showSnackbar
import com.fenrivex.model.common.data.PdfPlayerConfig
import com.google.android.material.snackbar.Snackbar
import com.pdftron.common.PDFNetException
import com.pdftron.pdf.Annot
import com.pdftron.pdf.Bookmark
import com.pdftron.pdf.PDFDoc
import com.pdftron.pdf.PDFViewCtrl
import com.pdftron.pdf.TextSearchResult
import com.pdftron.pdf.config.PDFViewCtrlConfig
import com.pdftron.pdf.config.ToolManagerBuilder
import com.pdftron.pdf.controls.BookmarksTabLayout
import com.pdftron.pdf.controls.FindTextOverlay
import com.pdftron.pdf.controls.SearchResultsView
import com.pdftron.pdf.controls.SearchToolbar
import com.pdftron.pdf.controls.ThumbnailSlider
import com.pdftron.pdf.controls.ThumbnailsDialogFragment
import com.pdftron.pdf.controls.UserBookmarksFragment
import com.pdftron.pdf.tools.Pan
import com.pdftron.pdf.tools.TextHighlighter
import com.pdftron.pdf.tools.Tool
import com.pdftron.pdf.tools.ToolManager
import com.pdftron.pdf.utils.AppUtils
import com.pdftron.pdf.utils.DialogFragmentTab
import com.pdftron.pdf.utils.PaneBehavior
import com.pdftron.pdf.utils.ViewerUtils
import com.fenrivex.core.utils.ActivityUtils
import com.fenrivex.core.utils.getIntExtraOrDefault
import com.fenrivex.core.utils.hide
import com.fenrivex.core.utils.show
import com.fenrivex.core.utils.showKeyboard
import com.fenrivex.di.AppInjector
import com.fenrivex.news.R

import timber.log.Timber

/**
 * The presenter drives this activity through the PlayerView overrides, and the activity reports
 * user and viewer events back to the presenter.
 */
class PdfTronPlayerActivity : AppCompatActivity(), PlayerView {

    /**
     * Each view is looked up by findViewById on first access, so none of these may be read before
     * setContentView in onCreate.
     */
    private val containerView by lazy { findViewById<CoordinatorLayout>(R.id.containerView) }
    private val pdfViewCtrl by lazy { findViewById<PDFViewCtrl>(R.id.pdfViewCtrl) }
    private val searchOverlay by lazy { findViewById<FindTextOverlay>(R.id.searchOverlay) }
    private val magazineCoverView by lazy { findViewById<ImageView>(R.id.magazineCoverView) }
    private val previewAppBar by lazy { findViewById<ViewGroup>(R.id.previewAppBar) }
    private val previewToolBar by lazy { findViewById<Toolbar>(R.id.previewToolBar) }
    private val searchToolbar by lazy { findViewById<SearchToolbar>(R.id.searchToolbar) }
    private val settingsAnchorView by lazy { findViewById<View>(R.id.settingsAnchorView) }
    private val pageIndicator by lazy { findViewById<ExtendedPageIndicatorLayout>(R.id.pageIndicator) }
    private val thumbnailSlider by lazy { findViewById<ThumbnailSlider>(R.id.thumbnailSlider) }
    private val loadingOverlayLayout by lazy { findViewById<View>(R.id.loadingOverlayLayout) }
    private val animatedBackgroundBottomView by lazy { findViewById<View>(R.id.animatedBackgroundBottomView) }
    private val animatedBackgroundTopView by lazy { findViewById<View>(R.id.animatedBackgroundTopView) }

    /**
     * Read on first access and throws if the extra is missing; the presenter's lazy initializer
     * reads this and the other required extras, so a missing extra fails during onCreate.
     */
    private val documentId by lazy {
        intent?.getStringExtra(EXTRA_DOCUMENT_ID)
            ?: throw IllegalStateException("$TAG must be called with document id")
    }
    private val documentTitle by lazy {
        intent?.getStringExtra(EXTRA_DOCUMENT_TITLE)
            ?: throw IllegalStateException("$TAG must be called with document title")
    }
    private val documentCover by lazy {
        intent?.getStringExtra(EXTRA_DOCUMENT_COVER)
            ?: throw IllegalStateException("$TAG must be called with document cover url")
    }
    private val documentUrl by lazy {
        intent?.getStringExtra(EXTRA_DOCUMENT_URL)
            ?: throw IllegalStateException("$TAG must be called with document url")
    }
    /**
     * getLongExtra returns 0 when the extra is absent, so this throws only when the intent itself
     * is null.
     */
    private val documentFileSize by lazy {
        intent?.getLongExtra(EXTRA_DOCUMENT_FILE_SIZE, 0L)
            ?: throw IllegalStateException("$TAG must be called with document file size")
    }
    /**
     * Empty when the extra is absent; this empty value also seeds searchQuery in onCreate.
     */
    private val initialSearchTerm by lazy {
        intent?.getStringExtra(EXTRA_INITIAL_SEARCH_TERM) ?: ""
    }
    /**
     * Nullable; the helper is given null as its default and the result goes to the presenter
     * unchanged.
     */
    private val initialPage by lazy {
        intent?.getIntExtraOrDefault(EXTRA_INITIAL_PAGE, null)
    }
    private val imageLoader: ImageLoader by lazy {
        AppInjector.component().imageLoader()
    }
    /**
     * Bound to the main looper. cancelPageIndicatorHide removes every callback and message on this
     * handler, so anything else posted here would be dropped too.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Posted with a 3000 ms delay by showPageIndicatorWithTimeout.
     */
    private val hidePageIndicatorRunnable = Runnable {
        pageIndicator.hide()
    }

    /**
     * Built on first use from the intent extras. The first access in onCreate is attachView, so
     * creation happens after setContentView.
     */
    private val presenter by lazy {
        PlayerPresenter(documentId, documentUrl, documentCover, documentFileSize, initialSearchTerm,
            initialPage)
    }
    /**
     * Restores the saved viewport before telling the presenter, so presenter work after load sees
     * the restored position. The indicator is flashed last, and it shows only if the presenter
     * already reports the document ready.
     */
    private val docLoadedListener = PDFViewCtrl.DocumentLoadListener {
        restoreViewState()
        presenter.onDocumentLoaded(pdfViewCtrl.doc)
        showPageIndicatorWithTimeout()
    }
    /**
     * FAILED and FINISHED are terminal and go to the presenter through guards that skip them while
     * finishing. Every other download state counts as progress.
     */
    private val documentStateListener = PDFViewCtrl.DocumentDownloadListener { state, pageNum, pageDownloaded, pageCount, _ ->
        when (state) {
            PDFViewCtrl.DownloadState.FAILED -> {
                handleLoadError()
            }
            PDFViewCtrl.DownloadState.FINISHED -> {
                notifyLoadFinished()
            }
            else -> {
                onLoadProgress(state, pageNum, pageDownloaded, pageCount)
            }
        }
    }
    /**
     * The slider position and page range change only when the page change reaches END. The
     * indicator is flashed and the presenter is told on every phase.
     */
    private val pageChangeListener = object : PDFViewCtrl.PageChangeListener {
        override fun onPageChange(oldPage: Int, currentPage: Int, pageFocusState: PDFViewCtrl.PageChangeState?) {
            // update thumbnail slider and page indicator once the page change has ended
            if (pageFocusState == PDFViewCtrl.PageChangeState.END) {
                // The slider moves only at END, so it does not jump through intermediate pages.
                thumbnailSlider.setProgress(currentPage)
                pageIndicator.updatePageRange(currentPage)
            }
            showPageIndicatorWithTimeout()
            presenter.onPageChanged(currentPage)
        }
    }
    /**
     * Pins the page indicator (hides it) while the thumbnail slider is dragged and brings it back
     * when the drag ends.
     */
    private val thumbnailSliderListener = object : ThumbnailSlider.OnThumbnailSliderTrackingListener {
        override fun onThumbSliderStopTrackingTouch(page: Int) {
            showPageIndicatorWithTimeout()

            // Cancels a pin still pending from a very short touch. For example, a finger lifted 30
            // ms after touching stops the 50 ms runnable before it runs, so the indicator never
            // hides.
            pageIndicator.removeCallbacks(pinPageIndicatorRunnable)
            // When a pin did happen, the indicator is shown again and the flag is reset. The 3 s
            // auto-hide scheduled just above still applies.
            if (pageIndicatorPinned) {
                showPageIndicator()
                pageIndicatorPinned = false
            }
        }

        override fun onThumbSliderStartTrackingTouch() {
            // Removing before posting ensures only one pending pin runnable exists when tracking
            // restarts.
            pageIndicator.removeCallbacks(pinPageIndicatorRunnable)
            pageIndicator.postDelayed(pinPageIndicatorRunnable, 50)
        }
    }
    // hides the page indicator and remembers to show it again on the next slider interaction
    private val pinPageIndicatorRunnable = Runnable {
        // Read by onThumbSliderStopTrackingTouch to decide whether the indicator has to be shown
        // again.
        pageIndicatorPinned = true
        hidePageIndicator()
    }
    /**
     * Only selection is recorded. The flag is cleared in resumeDocument, not in
     * onAnnotationUnselected.
     */
    private val annotationListener = object : ToolManager.BasicAnnotationListener {
        override fun onAnnotationSelected(annot: Annot?, pageNum: Int) {
            setAnnotationSelected(true)
        }

        override fun onAnnotationUnselected() {
            // no op
        }

        // Returning true reports the annotation as handled here; returning false leaves it to the
        // tool manager. Only annotations carrying non-empty "url" custom data are intercepted.
        override fun onInterceptAnnotationHandling(annot: Annot?, bundle: Bundle?, mode: ToolManager.ToolMode?): Boolean {
            annot?.let {
                // open the annotation's url if it has one
                val uri = it.getCustomData("url")
                if (!uri.isNullOrEmpty()) {
                    presenter.onLinkClicked()
                    this@PdfTronPlayerActivity.openInBrowser(uri)

                    // switch back to the pan tool
                    toolManager.setTool(toolManager.createTool(ToolManager.ToolMode.PAN, null))
                    pdfViewCtrl.invalidate()
                    return true
                }
            }

            return false
        }

        override fun onInterceptDialog(dialog: AlertDialog?): Boolean {
            return false
        }
    }
    /**
     * Sends key-ups to onKeyBack and confirmed single taps to onTap. The return values say whether
     * the event was consumed.
     */
    private val preToolListener: ToolManager.PreToolManagerListener = object : SimplePreToolManagerListener {
        override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
            return onKeyBack(keyCode, event)
        }

        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            return onTap(e)
        }
    }
    /**
     * Connects the search toolbar to the text-search overlay and to the optional results list.
     */
    private val searchToolbarListener = object : SearchToolbar.SearchToolbarListener {
        override fun onClearSearchQuery() {
            // A results lookup still running is cancelled before the overlay is reset, so stale
            // results do not arrive after clearing.
            searchResultsView?.let {
                if (it.isActive()) {
                    it.cancelGetResult()
                }
            }
            clearSearch()
            hideSearchResults()
        }

        override fun onExitSearch() {
            closeSearchOrResults()
        }

        override fun onSearchOptionsItemSelected(menuItem: MenuItem?, normalizedText: String?) {
            // Only the list-all option is handled, and only when the toolbar supplies normalized
            // text.
            if (menuItem?.itemId == R.id.action_list_all && normalizedText != null) {
                toggleSearchResults(normalizedText)
            }
        }

        override fun onSearchQueryChange(text: String?) {
            // Stored on every change. It is saved across recreation and put back into the search
            // view by showSearchToolbar.
            searchQuery = text ?: ""
            searchOverlay.let {
                it.setSearchQuery(text)
                // Empty text also cancels and resets the overlay and clears searchTerm before the
                // query is submitted.
                if (text.isNullOrEmpty()) {
                    clearSearch()
                }
                it.submitQuery()
            }

            // update search results if they are active
            val resultsView = searchResultsView
            if (resultsView != null && resultsView.isActive()) {
                // The results list is searched again only when its pattern differs from the new
                // text, so a search already running for the same text is not restarted.
                if (resultsView.getSearchPattern() != text) {
                    resultsView.cancelGetResult()
                    resultsView.findText(text ?: "")
                }
            }
        }

        override fun onSearchQuerySubmit(text: String?) {
            // The overlay restarts only for a term different from the last searched one. The
            // results list, when it exists, is searched again on every submit. searchTerm is
            // updated afterwards for the next comparison.
            if (searchTerm != text) {
                searchOverlay.apply {
                    searchText(text)
                    submitQuery()
                }
            }
            searchResultsView?.let { text?.let { searchStr -> it.findText(searchStr) } }
            searchTerm = text
        }
    }
    private val findTextListener = object : FindTextOverlay.FindTextOverlayListener {
        override fun onSearchStarted() {
            // no op
        }

        override fun onSearchCompleted() {
            presenter.onSearchCompleted()
        }

        // Next and previous results only need the overlay's highlights redrawn. The useFullText
        // argument is not used.
        override fun onNextResult(useFullText: Boolean) {
            searchOverlay.refreshHighlights()
        }

        override fun onPreviousResult(useFullText: Boolean) {
            searchOverlay.refreshHighlights()
        }
    }
    /**
     * Converts the picker's choices into a presentation mode through ViewModeMapper and sends it
     * to the presenter along with the current page.
     */
    private val settingsModeListener = object : ScrollSettingsListener {
        override fun onScrollDirectionChanged(scrollDirection: ScrollDirection) {
            // new vertical/horizontal scroll direction was selected
            presenter.onScrollDirectionChanged(ViewModeMapper.fromScrollDirection(scrollDirection), currentPage)
        }

        override fun onScrollModeChanged(scrollMode: ScrollMode) {
            // new single/continuous scroll mode was selected
            presenter.onScrollModeChanged(ViewModeMapper.fromScrollMode(scrollMode), currentPage)
        }
    }
    private val searchResultsListener = object : SearchResultsView.SearchResultsListener {
        // The list stays hidden until the first result arrives. The progress bar is then hidden
        // and the found result is highlighted in the document.
        override fun onSearchResultFound(result: TextSearchResult) {
            searchResultsView?.visibility = View.VISIBLE
            searchToolbar.setSearchProgressBarVisible(false)
            searchOverlay.highlightResult(result)
        }

        override fun onSearchResultClicked(result: TextSearchResult) {
            showPageIndicatorWithTimeout()
            searchOverlay.highlightResult(result)

            // On phones the results list is hidden after a click so the highlighted page is
            // visible. On tablets the pane stays open.
            if (!ActivityUtils.isTablet(this@PdfTronPlayerActivity)) {
                hideSearchResults()
            }
        }
    }
    /**
     * Receives close and item clicks from the bookmarks dialog.
     */
    private val bookmarksDialogListener = object : PdfTronFragment.PdfTronFragmentListener {
        override fun onCloseClicked(position: Int) {
            bookmarksFragment?.dismiss()
        }

        override fun onItemClicked(position: Int) {
            // Toggling rather than showing means the slider disappears if it was already visible
            // when the item was chosen.
            toggleThumbnailSlider()
            showPageIndicatorWithTimeout()
            presenter.onBookmarkNavigated()
        }
    }
    /**
     * Of the bookmark tab callbacks, only user bookmark clicks do anything. They reveal the
     * controls and pass the page to the presenter.
     */
    private val bookmarkTabListener = object : BookmarksTabLayout.BookmarksTabsListener {
        override fun onOutlineClicked(parent: Bookmark?, bookmark: Bookmark?) {
            // no op
        }

        override fun onAnnotationClicked(annot: Annot?, pageNum: Int) {
            // no op
        }

        override fun onExportAnnotations(pdfDoc: PDFDoc?) {
            // no op
        }

        override fun onUserBookmarkClicked(pageNum: Int) {
            showThumbnailSlider()
            showPageIndicatorWithTimeout()
            presenter.onUserBookmarkClicked(pageNum)
        }
    }
    private val thumbnailsDialogListener = object : ThumbnailsDialogFragment.OnThumbnailClickListener {
        override fun onThumbnailClicked(pageNum: Int, isBookmarked: Boolean) {
            showThumbnailSlider()
            showPageIndicatorWithTimeout()
        }
    }
    /**
     * Keeps isTransitionRunning true while the app bar slide is running or resumed.
     * showSearchToolbar refuses to act while it is true.
     */
    private val toolbarTransitionListener = object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {
            isTransitionRunning = true
        }

        override fun onTransitionEnd(transition: Transition) {
            isTransitionRunning = false
        }

        override fun onTransitionCancel(transition: Transition) {
            isTransitionRunning = false
        }

        override fun onTransitionPause(transition: Transition) {
            isTransitionRunning = false
        }

        override fun onTransitionResume(transition: Transition) {
            isTransitionRunning = true
        }
    }

    /**
     * Inflated from a ViewStub the first time results are shown, and null until then. Every use is
     * null-safe for that reason.
     */
    private var searchResultsView: SearchResultsView? = null
    /**
     * Holds the bookmarks dialog while it is shown. dismissBookmarksDialog resets it to null.
     */
    private var bookmarksFragment: PdfTronFragment? = null
    /**
     * True after the 50 ms pin runnable has hidden the indicator during a slider drag.
     */
    private var pageIndicatorPinned: Boolean = false
    /**
     * True while the search toolbar replaces the preview toolbar. It is saved and restored with
     * the instance state and, while set, setControlsVisible refuses to hide the controls.
     */
    private var isSearchMode: Boolean = false
    private var isResultPending: Boolean = false
    /**
     * Set when the tool manager selects an annotation. While true, onTap does not toggle the
     * thumbnail slider.
     */
    private var isAnnotationSelected: Boolean = false
    private var isTransitionRunning: Boolean = false
    /**
     * Set by prepareDocumentLoad when a document is being replaced. Consumed and cleared by
     * restoreViewState.
     */
    private var shouldRestoreViewState: Boolean = false
    /**
     * Last term searched or submitted, used to repeat the search after a reload. Null after
     * clearSearch.
     */
    private var searchTerm: String? = null
    /**
     * Live text of the search view. Unlike searchTerm it is kept across recreation.
     */
    private var searchQuery: String = ""
    private var loadingOverlay: BackgroundAnimator? = null
    private lateinit var settingsPickerView: SettingsModePickerView
    private lateinit var toolManager: ToolManager
    /**
     * Registered as a close-request listener while the activity runs. It waits for the container's
     * layout, sets RESULT_CLOSE_REQUESTED and goes through onBackPressed, so an open search is
     * handled first.
     */
    private val finishAfterLayoutAction: () -> Unit = {
        containerView.doOnLayout {
            isResultPending = true
            setResult(RESULT_CLOSE_REQUESTED)
            onBackPressed()
        }
    }

    private var snackbar: Snackbar? = null
    private lateinit var settingsPickerPopupWindow: PopupWindow
    /**
     * Viewport captured by saveViewState before a document replacement and applied again by
     * restoreViewState.
     */
    private var savedScrollX: Int = 0
    private var savedScrollY: Int = 0
    private var savedZoom: Double = 0.0
    private var coverAnimator: ViewPropertyAnimator? = null
    private var pdfViewAnimator: ViewPropertyAnimator? = null

    /**
     * Page number as reported by the view control, passed to the presenter with scroll-setting
     * changes.
     */
    val currentPage: Int
        get() = pdfViewCtrl.currentPage

    /**
     * FACING_VERT is reported as FACING_CONT; every other mode is returned as it stands. The
     * result is used to sync the settings picker.
     */
    private val currentViewMode
        get() = if (pdfViewCtrl.pagePresentationMode == PDFViewCtrl.PagePresentationMode.FACING_VERT) {
            PDFViewCtrl.PagePresentationMode.FACING_CONT
        } else {
            pdfViewCtrl.pagePresentationMode
        }

    // Null unless it.hasDownloader() returns true or a document is set; the value is passed to the presenter
    // with each progress update.
    private val documentSize: Long?
        get() = pdfViewCtrl.doc?.let {
            // Remaining bytes are the total remote size minus what has already downloaded; for
            // example, 10,000,000 total and 4,000,000 downloaded give 6,000,000.
            if (it.hasDownloader()) {
                it.totalRemoteByteCount - it.downloadedByteCount
            } else {
                null
            }
        }

    override fun attachBaseContext(newBase: Context) {
        // The base context is replaced by the one returned from the injected context wrapper
        // before the activity uses it.
        super.attachBaseContext(AppInjector.component().contextWrapper().updateContext(newBase) as Context)
    }

    /**
     * Order matters. setContentView must come before any lazy view is read, the tool manager needs
     * the configured view control, and the presenter is attached last. Presenter callbacks such as
     * applyPlayerConfig use the lateinit settingsPickerView and the other views set up here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityUtils.updateWindowState(this, false)
        window.setSecureFlag()
        overridePendingTransition(R.anim.preview_to_player_fade_enter_anim, R.anim.preview_to_player_fade_exit_anim)
        setContentView(R.layout.ac_pdf_tron_player)
        // Restored here as well as in onRestoreInstanceState, so the values are already in place
        // when the setup calls run.
        isSearchMode = savedInstanceState?.getBoolean(SAVED_STATE_IS_IN_SEARCH_MODE) ?: false
        searchQuery = savedInstanceState?.getString(SAVED_STATE_SEARCH_QUERY,
            initialSearchTerm) ?: initialSearchTerm
        setupViewCtrl()
        setupToolManager()
        setupToolbars()
        setupSearchOverlay()
        setupSettingsPicker()
        initLoadingOverlay()
        presenter.attachView(this)
    }

    override fun onResume() {
        super.onResume()
        // Subscribed on every resume and removed only in onDestroy.
        subscribeToEvents()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    /**
     * Listeners are detached from the dialogs, slider, view control, picker and overlay, so
     * callbacks that arrive later do not reach this activity. updateWindowState is called with
     * true, mirroring the false used in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        unsubscribeFromEvents()
        bookmarksFragment?.setBookmarksDialogListener(null)
        bookmarksFragment?.setBookmarksTabsListener(null)
        thumbnailSlider.setThumbSliderListener(null)
        pdfViewCtrl.removeDocumentLoadListener(docLoadedListener)
        pdfViewCtrl.removeDocumentDownloadListener(documentStateListener)
        pdfViewCtrl.removePageChangeListener(pageChangeListener)
        searchResultsView?.setSearchResultsListener(null)
        settingsPickerView.onModeChangedListener = null
        searchOverlay.setFindTextOverlayListener(null)
        ActivityUtils.updateWindowState(this, true)
        presenter.detachView()
    }

    override fun onBackPressed() {
        // In search mode the back press closes the search or its results instead of leaving.
        if (!onBackActionPressed()) {
            super.onBackPressed()
        }
    }

    override fun setSettingsEnabled(enable: Boolean) {
        // findItem may return null if the menu lacks the item, so the change is skipped in that
        // case.
        previewToolBar.menu.findItem(R.id.settingsItem)?.apply {
            isEnabled = enable
        }
    }

    override fun setSearchEnabled(enable: Boolean) {
        previewToolBar.menu.findItem(R.id.searchItem)?.apply {
            isEnabled = enable
        }
    }

    /**
     * Applies the mode to the view control and syncs the settings picker with it.
     */
    override fun applyPlayerConfig(playerConfig: PdfPlayerConfig) {
        val viewMode = ViewModeMapper.fromPlayerConfig(playerConfig)
        pdfViewCtrl.pagePresentationMode = viewMode
        applyViewMode(viewMode)
    }

    /**
     * The bookmark icon and title color are dark only when both flags hold, while the item's
     * enabled state follows isActivated alone. For example, isActivated true and isEnabled false
     * give the disabled icon and a gray title on an item that can still be tapped.
     */
    override fun updateBookmarkIcon(isActivated: Boolean, isEnabled: Boolean) {
        val isBookmarkPresent = isActivated && isEnabled
        val menuIconId = if (isBookmarkPresent) {
            R.drawable.ic_bookmark
        } else {
            R.drawable.ic_bookmark_disabled
        }
        val menuIconColor = ContextCompat.getColor(
            this,
            if (isBookmarkPresent) {
                R.color.colorBlack
            } else {
                R.color.colorGray
            }
        )

        // Deferred until the toolbar has been laid out, so the menu inflated in setupToolbars is
        // present.
        previewToolBar.doOnLayout {
            if (it is Toolbar) {
                it.menu.findItem(R.id.bookmarksItem)?.let { menuItem ->
                    updateMenuItemState(menuItem, isActivated, menuIconId, menuIconColor)
                }
            }
        }
    }

    /**
     * The item is always enabled with a black title. Only the icon changes between the activated
     * and plain bookmark.
     */
    override fun setBookmarkIconFromToolbar(isBookmarkPresent: Boolean) {
        previewToolBar.doOnLayout {
            if (it is Toolbar) {
                val menuIconColor = ContextCompat.getColor(this, R.color.colorBlack)
                val menuIconId = if (isBookmarkPresent) {
                    R.drawable.ic_bookmark_activated
                } else {
                    R.drawable.ic_bookmark
                }
                it.menu.findItem(R.id.bookmarksItem)?.let { menuItem ->
                    updateMenuItemState(menuItem, true, menuIconId, menuIconColor)
                }
            }
        }
    }

    override fun clearCache() {
        pdfViewCtrl.purgeMemory()
    }

    override fun showBookmarksDialog() {
        // Skips creating a second dialog while one is attached to the fragment manager.
        if (bookmarksFragment != null && bookmarksFragment!!.isAdded) {
            // fragment is already shown
            return
        }
        val tabTitle = getString(R.string.pdf_player_bookmarks_menu_title)
        val dialogTitle = getString(R.string.pdf_player_bookmarks_menu_title)
        val fragmentArgs = Bundle()
        // The single tab hosts UserBookmarksFragment with read-only arguments.
        fragmentArgs.putBoolean(IS_READ_ONLY, true)
        val tabArguments = arrayListOf(DialogFragmentTab(
            UserBookmarksFragment::class.java,
            TAB_BOOKMARK,
            null,
            tabTitle,
            dialogTitle,
            fragmentArgs
        ))

        bookmarksFragment = PdfTronFragment.newInstance()
        bookmarksFragment?.apply {
            setPdfViewCtrl(this@PdfTronPlayerActivity.pdfViewCtrl)
            setDialogFragmentTabs(tabArguments)
            setBookmarksDialogListener(bookmarksDialogListener)
            setBookmarksTabsListener(bookmarkTabListener)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomAppTheme)
            show(this@PdfTronPlayerActivity.supportFragmentManager, "user_bookmarks_dialog")
        }
    }

    override fun dismissBookmarksDialog() {
        // Returns early only when a dialog exists but is no longer added. A null dialog falls
        // through and just resets the field to null.
        if (bookmarksFragment != null && !bookmarksFragment!!.isAdded) {
            // fragment is already dismissed
            return
        }
        bookmarksFragment?.apply {
            setBookmarksDialogListener(null)
            setBookmarksTabsListener(null)
            dismiss()
        }
        bookmarksFragment = null
    }

    /**
     * The view mode is set first so getZoomForViewMode can return the zoom that fits a whole page.
     */
    override fun fitPage() {
        val pageViewMode = PDFViewCtrl.PageViewMode.FIT_PAGE
        pdfViewCtrl.setPageViewMode(pageViewMode)
        val zoom = pdfViewCtrl.getZoomForViewMode(pageViewMode)
        pdfViewCtrl.setZoom(zoom)
    }

    override fun refreshView() {
        pdfViewCtrl.update()
    }

    override fun updateView() {
        pdfViewCtrl.updatePageLayout()
    }

    override fun goToPage(page: Int) {
        pdfViewCtrl.setCurrentPage(page)
    }

    override fun showOpenError() {
        // Kept in the snackbar field so a back press or dismissSnackbar can remove this indefinite
        // message.
        snackbar = Snackbar.make(
            containerView,
            R.string.pdf_player_error_document_open,
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar?.let {
            it.showSnackbar(true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter.onConfigurationChanged(newConfig)
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // The configuration is adjusted before super so the activity applies the adjusted values.
        ActivityUtils.adjustConfiguration(this, overrideConfiguration)
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun isInSearchMode(): Boolean = isSearchMode

    override fun prepareSearch() {
        // Resets any running search before the document is replaced. It is skipped when no
        // document is loaded or the activity is finishing.
        if (pdfViewCtrl.doc != null && !isFinishing) {
            searchOverlay.apply {
                cancelSearch()
                resetSearch()
            }
        }
    }

    override fun reloadSearch() {
        // Repeats the last term from the current page, for example after the document changes.
        if (pdfViewCtrl?.doc != null) {
            searchTerm?.let { searchDocument(it, currentPage) }
        }
    }

    override fun searchDocument(searchTerm: String, page: Int) {
        // searchTerm is recorded only when a document is loaded, so reloadSearch will not repeat a
        // term that was never searched.
        if (pdfViewCtrl.doc != null) {
            searchOverlay.searchFromPage(searchTerm, page)
            this.searchTerm = searchTerm
        }
    }

    override fun hideViewCtrl() {
        pdfViewCtrl.visibility = View.INVISIBLE
    }

    override fun showViewCtrl() {
        // Alpha is zeroed before the view is made visible, so the fade starts from fully
        // transparent.
        pdfViewCtrl.alpha = 0f
        pdfViewCtrl.visibility = View.VISIBLE
        fadeInPdfView(ProgressUtils.viewerFadeDuration())
    }

    override fun closeDocumentSafely() {
        // Failures while closing are logged and not rethrown.
        try {
            closeDocument()
        } catch (e: Exception) {
            Timber.e("Document closing failed with exception: $e")
        }
    }

    override fun closeActivity() {
        if (isFinishing) {
            return
        }

        // Search is closed first because onBackActionPressed consumes the back press in search
        // mode, which would keep the activity open.
        if (isSearchMode) {
            closeSearch()
        }

        setResult(RESULT_EXIT)
        onBackPressed()
        overridePendingTransition(0, R.anim.nav_to_left_exit_anim)
    }

    @Throws(PDFNetException::class)
    override fun onDocumentOpened(pdfDoc: PDFDoc) {
        if (isFinishing) {
            return
        }

        // Captures the viewport of a document already shown, so it can be restored once the new
        // one loads.
        prepareDocumentLoad()
        loadDocument(pdfDoc)
    }

    override fun loadDocumentFromFile(filePath: String) {
        // Opens and sets the file directly without prepareDocumentLoad, so no viewport is saved or
        // restored for this path.
        val partList = ViewerUtils.openPDFFile(applicationContext, filePath)
        ViewerUtils.setPdfDoc(pdfViewCtrl, partList, false, true)
    }

    override fun loadDocumentFromUrl(url: String, cookiesHeader: Pair<String, String>, streamCacheFilePath: String,
        loadOnlyVisiblePages: Boolean) {
        if (isFinishing) {
            return
        }

        // Load results arrive asynchronously through documentStateListener and docLoadedListener.
        prepareDocumentLoad()

        val options = PDFViewCtrl.HTTPRequestOptions()
        // The cookie pair is sent as one HTTP header. Download usage is restricted when only
        // visible pages are wanted, and the download cache is always on.
        options.addHeader(cookiesHeader.first, cookiesHeader.second)
        options.restrictDownloadUsage(loadOnlyVisiblePages)
        options.useDownloadCache(true)

        pdfViewCtrl.openUrlAsync(url, streamCacheFilePath, null, options)
    }

    override fun openSearch() {
        // showSearchToolbar may do nothing if the app bar is hidden or sliding, but the overlay is
        // made visible and the keyboard requested regardless.
        searchOverlay.visibility = View.VISIBLE
        showSearchToolbar()
        searchToolbar.findViewById<SearchView>(R.id.searchView).showKeyboard()
    }

    override fun showCover(coverUrl: String) {
        magazineCoverView.visibility = View.VISIBLE
        // The light gray color is passed to the image loader along with the cover URL and the
        // target view.
        imageLoader.loadImage(coverUrl, magazineCoverView, R.color.colorGrayLight)
    }

    override fun showLoading() {
        loadingOverlayLayout.visibility = View.VISIBLE
        loadingOverlay?.start()
    }

    override fun hideLoading() {
        loadingOverlay?.stop()
        loadingOverlayLayout.visibility = View.GONE
    }

    override fun hideCover() {
        // The fade runs only while the cover is showing, so repeated calls do nothing.
        if (magazineCoverView.visibility == View.VISIBLE) {
            fadeOutCover()
        }
    }

    override fun resumeDocument() {
        // A recorded annotation selection is reported to the presenter as deselected once, then
        // forgotten.
        pdfViewCtrl.resume()
        if (isAnnotationSelected) {
            presenter.onAnnotationDeselected()
            isAnnotationSelected = false
        }
    }

    override fun showUnableToPreviewMessage() {
        Snackbar.make(
            containerView,
            R.string.pdf_player_unable_preview_toast_message,
            Snackbar.LENGTH_LONG
        ).showSnackbar(true)
    }

    /**
     * The bookmarked-filter flag is passed to the dialog in its arguments under
     * "show_filter_bookmarked".
     */
    override fun showThumbnailsDialog(showBookmarkedFilter: Boolean) {
        val args = Bundle().apply {
            putBoolean("show_filter_bookmarked", showBookmarkedFilter)
        }
        val thumbnailsViewFragment = ThumbnailsDialogFragment.newInstance(true, false, args).apply {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomAppTheme)
            setTitle(documentTitle)
            setPdfViewCtrl(this@PdfTronPlayerActivity.pdfViewCtrl)
            setOnThumbnailClickListener(thumbnailsDialogListener)
        }

        // start thumbnails view dialog
        thumbnailsViewFragment.show(
            supportFragmentManager,
            "thumbnails_view_dialog"
        )
    }

    override fun setThumbnailSliderVisible(visible: Boolean) {
        // The isShown checks avoid animating the slider when it is already in the requested state.
        if (visible && !thumbnailSlider.isShown) {
            thumbnailSlider.show(true)
        } else if (!visible && thumbnailSlider.isShown) {
            thumbnailSlider.dismiss(true)
        }
    }

    override fun setPageIndicatorVisible(isVisible: Boolean) {
        pageIndicator.isVisible = isVisible
    }

    override fun setThumbnailsEnabled(enable: Boolean) {
        previewToolBar.menu.findItem(R.id.thumbnailsItem)?.apply {
            isEnabled = enable
        }
    }

    override fun showNoConnectivity() {
        dismissSnackbar()
        Snackbar.make(
            containerView,
            R.string.error_no_connectivity_toast_title,
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showLoadError() {
        // Kept in the snackbar field. The retry action is handled by the presenter.
        snackbar = Snackbar.make(
            containerView,
            R.string.pdf_player_error_file_loading,
            Snackbar.LENGTH_INDEFINITE
        ).apply {
            setActionTextColor(this@PdfTronPlayerActivity.getColorCompat(R.color.colorTurquoise))
            setAction(R.string.error_retry_button) {
                presenter.onRetryClicked()
            }
        }
        snackbar?.show()
    }

    override fun showCacheError() {
        snackbar = Snackbar.make(
            containerView,
            R.string.error_insufficient_cache_memory,
            Snackbar.LENGTH_INDEFINITE
        ).apply {
            setActionTextColor(this@PdfTronPlayerActivity.getColorCompat(R.color.colorTurquoise))
            setAction(R.string.error_retry_button) {
                presenter.onRetryClicked()
            }
        }
        snackbar?.show()
    }

    override fun finish() {
        // The exit animation is set after super.finish so it applies to this finish.
        super.finish()
        overridePendingTransition(R.anim.nav_to_left_pop_enter_anim, R.anim.nav_to_left_pop_exit_anim)
    }

    fun dismissSnackbar() {
        snackbar?.dismiss()
    }

    fun setAnnotationSelected(isSelected: Boolean) {
        isAnnotationSelected = isSelected
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putBoolean(SAVED_STATE_IS_IN_SEARCH_MODE, isSearchMode)
            putString(SAVED_STATE_SEARCH_QUERY, searchQuery)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        isSearchMode = savedInstanceState.getBoolean(SAVED_STATE_IS_IN_SEARCH_MODE)
        searchQuery = savedInstanceState.getString(SAVED_STATE_SEARCH_QUERY, initialSearchTerm)
    }

    /**
     * Clears every pending callback on the main handler, including the delayed hide.
     */
    private fun cancelPageIndicatorHide() {
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun prepareDocumentLoad() {
        // The viewport is saved only when a document is already loaded, that is, when one is being
        // replaced.
        shouldRestoreViewState = pdfViewCtrl.doc != null

        // cache current document view position
        if (shouldRestoreViewState) {
            saveViewState()
            prepareSearch()
        }
    }

    private fun restoreViewState() {
        // Zoom is set before the saved scroll offsets. The last search is then repeated on the new
        // document, and the flag is cleared so later loads do not restore again.
        if (shouldRestoreViewState) {
            pdfViewCtrl.setZoom(savedZoom)
            pdfViewCtrl.scrollX = savedScrollX
            pdfViewCtrl.scrollY = savedScrollY
            searchTerm?.let { searchDocument(it, currentPage) }
            shouldRestoreViewState = false
        }
    }

    private fun closeDocument() {
        // While finishing, the pending work is not cancelled; only the document is closed.
        if (!isFinishing) {
            pdfViewCtrl.cancelAllThumbRequests()
            pdfViewCtrl.cancelRendering()
            pdfViewCtrl.cancelFindText()
            pdfViewCtrl.closeTool()
        }
        pdfViewCtrl.closeDoc()
    }

    /**
     * The PDF view is hidden at once, then the cover fades. When the fade ends, the PDF view fades
     * in. If it is cancelled, the PDF view becomes fully opaque without animation.
     */
    private fun fadeOutCover() {
        // fade cover out
        pdfViewCtrl.alpha = 0f
        magazineCoverView.animate()
            .alpha(0f).setDuration(ProgressUtils.coverFadeDuration()).setInterpolator(AccelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    coverAnimator = null
                    magazineCoverView.visibility = View.GONE
                    pdfViewCtrl.alpha = 1f
                }

                override fun onAnimationEnd(animation: Animator) {
                    coverAnimator = null
                    fadeInPdfView(ProgressUtils.coverFadeDuration())

                    magazineCoverView.visibility = View.GONE
                }
            })
    }

    /**
     * A cancelled fade leaves the view fully opaque, so it never stays partly transparent.
     */
    private fun fadeInPdfView(duration: Long) {
        // fade pdf view in
        pdfViewCtrl.animate()
            .alpha(1f).setDuration(duration).setInterpolator(AccelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    pdfViewAnimator = null
                    pdfViewCtrl.alpha = 1f
                }

                override fun onAnimationEnd(animation: Animator?) {
                    pdfViewAnimator = null
                }
            })
    }

    /**
     * The title is recolored by a ForegroundColorSpan covering its whole length, matching the
     * icon's state.
     */
    private fun updateMenuItemState(menuItem: MenuItem, isEnable: Boolean, menuIconId: Int,
        menuIconColor: Int) {
        menuItem.apply {
            isEnabled = isEnable
            setIcon(menuIconId)
            val highlightedTitle = SpannableString(title.toString())
            highlightedTitle.setSpan(ForegroundColorSpan(menuIconColor), 0, highlightedTitle.length, 0)
            title = highlightedTitle
        }
    }

    private fun onMenuItemSelected(item: MenuItem?): Boolean {
        // Returns true for the four handled items. Search and settings act locally; bookmarks and
        // thumbnails are left to the presenter.
        return when (item?.itemId) {
            R.id.searchItem -> {
                showSearchToolbar()
                true
            }
            R.id.settingsItem -> {
                showSettingsPicker()
                true
            }
            R.id.bookmarksItem -> {
                presenter.onBookmarksClicked()
                true
            }
            R.id.thumbnailsItem -> {
                presenter.onThumbnailsClicked()
                true
            }
            else -> {
                false
            }
        }
    }

    private fun showSearchToolbar() {
        // Ignored while the app bar is hidden or sliding, so the search toolbar is not swapped in
        // during a transition.
        if (previewAppBar.visibility == View.VISIBLE && !isTransitionRunning) {
            setControlsVisible(true)
            setThumbnailSliderVisible(false)

            // Passing true submits the restored query, which reaches onSearchQuerySubmit and
            // restarts the overlay search.
            searchToolbar.searchView.setQuery(searchQuery, true)

            switchSearchToolbar(true)
            isSearchMode = true
        }
    }

    private fun setControlsVisible(isVisible: Boolean) {
        // While searching, requests to hide are ignored; requests to show still go through.
        if (isSearchMode && !isVisible) {
            // while in search mode, the controls stay visible
            return
        }
        if (isVisible) {
            showPageIndicatorWithTimeout()
        } else {
            pageIndicator.hide()
        }
        setPreviewAppBarVisible(isVisible)
        setThumbnailSliderVisible(isVisible)
    }

    /**
     * The results view takes focus first so the search view's focus does not stay active, then the
     * overlay runs the query.
     */
    private fun focusSearchOverlay(query: String) {
        // take focus off of the search view first
        searchResultsView?.requestFocus()
        searchOverlay.let {
            it.setSearchQuery(query)
            it.submitQuery()
        }
    }

    private fun closeSearch() {
        // The flag is cleared first so the control changes below are not treated as search-mode
        // actions.
        isSearchMode = false
        setControlsVisible(true)
        switchSearchToolbar(false)
        clearSearch()
        setThumbnailSliderVisible(true)
        hideSearchResults()
        searchResultsView?.reset()
    }

    /**
     * Back works in two steps: the first hides a visible results list and the next closes the
     * search.
     */
    private fun closeSearchOrResults() {
        val resultsView = searchResultsView
        if (resultsView != null && resultsView.visibility == View.VISIBLE) {
            hideSearchResults()
        } else {
            closeSearch()
        }
    }

    private fun toggleSearchResults(normalizedText: String) {
        val currentResults = searchResultsView
        if (currentResults != null && currentResults.visibility == View.VISIBLE) {
            hideSearchResults()
        } else if (normalizedText.isNotEmpty()) {
            showSearchResults(normalizedText)
        }
    }

    /**
     * A ViewStub can be inflated only once, so this is called only while searchResultsView is
     * null. The pane gravity follows the current orientation, and elevation is set only on API 21
     * and later.
     */
    private fun inflateSearchResults(listener: SearchResultsView.SearchResultsListener): SearchResultsView {
        val view = findViewById<ViewStub>(R.id.searchResultsStub).inflate() as SearchResultsView
        val layoutParams = view.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = PaneBehavior()
        layoutParams.gravity = PaneBehavior.getGravityForOrientation(this, resources.configuration.orientation)
        if (Build.VERSION.SDK_INT >= 21) {
            view.elevation = resources.getDimension(R.dimen.actionbar_elevation)
        }
        view.setSearchResultsListener(listener)
        return view
    }

    private fun showSearchResults(normalizedText: String) {
        if (searchResultsView == null) {
            searchResultsView = inflateSearchResults(searchResultsListener)
        }

        // The view control is attached only while the results view has no document yet.
        if (searchResultsView?.getDoc() == null) {
            searchResultsView?.setPdfViewCtrl(pdfViewCtrl)
        }
        searchResultsView?.visibility = View.VISIBLE
        searchResultsView?.findText(normalizedText)
        focusSearchOverlay(normalizedText)
    }

    private fun hideSearchResults() {
        searchResultsView?.visibility = View.GONE
    }

    private fun subscribeToEvents() {
        // The same lambda instance is used here and in unsubscribeFromEvents so it can be removed.
        AppInjector.component().addCloseRequestListener(finishAfterLayoutAction)
    }

    private fun unsubscribeFromEvents() {
        AppInjector.component().removeCloseRequestListener(finishAfterLayoutAction)
    }

    /**
     * Each call restarts the 3 s hide timer. For example, calls at 0 s and 2 s hide the indicator
     * at 5 s. Nothing is shown before the presenter reports the document ready.
     */
    private fun showPageIndicatorWithTimeout() {
        if (!presenter.isDocumentReady()) {
            return
        }
        cancelPageIndicatorHide()
        pageIndicator.show()
        mainHandler.postDelayed(hidePageIndicatorRunnable, 3000)
    }

    private fun showPageIndicator() {
        pageIndicator.show()
    }

    private fun hidePageIndicator() {
        pageIndicator.hide()
    }

    @Throws(PDFNetException::class)
    private fun loadDocument(pdfDoc: PDFDoc) {
        // The presenter is told only after setDoc, receiving the file name, the document id and
        // the document.
        pdfViewCtrl?.let {
            it.setDoc(pdfDoc)

            // inform the presenter
            presenter.onDocumentSet(pdfDoc.fileName, documentId, pdfDoc)
        }
    }

    private fun setupViewCtrl() {
        val viewerConfig = PDFViewCtrlConfig.getDefaultConfig(this)
        // Zero is fully transparent ARGB, so the area around the pages shows what is behind the
        // view.
        viewerConfig.setClientBackgroundColor(0)

        // apply config
        AppUtils.setupPDFViewCtrl(pdfViewCtrl, viewerConfig)

        pageIndicator.setPdfViewCtrl(pdfViewCtrl)
        // The indicator keeps its layout position instead of moving itself.
        pageIndicator.setAutoAdjustPosition(false)

        // Two slider menu items are hidden before the slider listener is attached.
        thumbnailSlider.setMenuItemVisibility(1, View.GONE)
        thumbnailSlider.setMenuItemVisibility(0, View.GONE)
        thumbnailSlider.setThumbSliderListener(thumbnailSliderListener)

        // These three listeners are the ones onDestroy removes.
        pdfViewCtrl.addDocumentLoadListener(docLoadedListener)
        pdfViewCtrl.addDocumentDownloadListener(documentStateListener)
        pdfViewCtrl.addPageChangeListener(pageChangeListener)
    }

    private fun setupToolbars() {
        previewToolBar.apply {
            // set toolbar
            title = documentTitle
            setNavigationOnClickListener {
                onBackPressed()
            }

            // set menu
            inflateMenu(R.menu.menu_pdf_tron_player)
            // Unhandled items return false from onMenuItemSelected.
            setOnMenuItemClickListener {
                onMenuItemSelected(it)
            }
        }

        searchToolbar.apply {
            // set toolbar
            setSearchToolbarListener(searchToolbarListener)
            searchView.setIconifiedByDefault(false)

            // Match-case, whole-word and web-search options are removed, leaving the remaining
            // search menu items.
            menu.removeItem(R.id.action_match_case)
            menu.removeItem(R.id.action_whole_word)
            menu.removeItem(R.id.action_search_web)
        }
    }

    private fun setupToolManager() {
        // Auto-select is off, and the pre-tool and annotation listeners route taps, keys and link
        // annotations back to this activity.
        toolManager = ToolManagerBuilder.from()
            .setAutoSelect(false)
            .build(this, pdfViewCtrl)
        toolManager.setPreToolManagerListener(preToolListener)
        toolManager.setBasicAnnotationListener(annotationListener)
    }

    private fun setupSearchOverlay() {
        searchOverlay.setPdfViewCtrl(pdfViewCtrl)
        searchOverlay.visibility = View.GONE
        searchOverlay.setFindTextOverlayListener(findTextListener)
    }

    /**
     * The view must exist before the popup, which uses it as its content.
     */
    private fun setupSettingsPicker() {
        createSettingsView()
        createSettingsPopup()
    }

    private fun createSettingsView() {
        settingsPickerView = SettingsModePickerView(this)
        settingsPickerView.setStrings(SettingsModePickerStrings(getString(R.string.pdf_player_scroll_mode),
            getString(R.string.pdf_player_scroll_mode_swipe), getString(R.string.pdf_player_scroll_mode_scroll),
            getString(R.string.pdf_scroll_direction), getString(R.string.pdf_player_direction_horizontal),
            getString(R.string.pdf_player_direction_vertical)))
        // Removed again in onDestroy.
        settingsPickerView.onModeChangedListener = settingsModeListener
    }

    private fun createSettingsPopup() {
        val themeWrapper = ContextThemeWrapper(this, R.style.Widget_AppCompat_PopupMenu)
        settingsPickerPopupWindow = PopupWindow(themeWrapper).apply {
            // On API 23 and later the popup uses inflated enter and exit transitions with no
            // window animation or background. Older versions use wrap-content sizing and a
            // transparent background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val transitionInflater = TransitionInflater.from(this@PdfTronPlayerActivity)
                animationStyle = 0
                enterTransition = transitionInflater.inflateTransition(R.transition.popup_window_enter_transition)
                exitTransition = transitionInflater.inflateTransition(R.transition.popup_window_exit_transition)
                setBackgroundDrawable(null)
            } else {
                setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(ColorDrawable(0))
            }
            // The popup overlaps its anchor, closes on outside touches and takes focus.
            PopupWindowCompat.setOverlapAnchor(this, true)
            contentView = settingsPickerView
            isOutsideTouchable = true
            isFocusable = true
        }
    }

    private fun initLoadingOverlay() {
        // Auto-start is off. showLoading and hideLoading start and stop the animation.
        loadingOverlay = BackgroundAnimator.Builder(this, loadingOverlayLayout,
            animatedBackgroundBottomView, animatedBackgroundTopView)
            .setAutoStart(false)
            .build()
    }

    private fun applyViewMode(viewMode: PDFViewCtrl.PagePresentationMode) {
        val scrollMode = ViewModeMapper.toScrollMode(viewMode)
        val scrollDirection = ViewModeMapper.toScrollDirection(viewMode)
        settingsPickerView.run {
            pageScrollMode = scrollMode
            // Scroll mode is disabled while the direction is horizontal. The mode is set before
            // the direction.
            setScrollModeEnabled(scrollDirection != ScrollDirection.HORIZONTAL)
            pageScrollDirection = scrollDirection
        }
    }

    private fun showSettingsPicker() {
        // apply current view mode
        applyViewMode(currentViewMode)

        settingsPickerPopupWindow.showAsDropDown(settingsAnchorView)
    }

    private fun setPreviewAppBarVisible(isVisible: Boolean) {
        // Returns when the bar is already in the requested state, so no transition starts and
        // isTransitionRunning is not touched.
        if ((previewAppBar.visibility == View.VISIBLE) == isVisible) {
            return
        }

        // A 250 ms slide from the top whose listener drives isTransitionRunning.
        val transition = Slide(Gravity.TOP).setDuration(250).addListener(toolbarTransitionListener)
        TransitionManager.beginDelayedTransition(previewAppBar, transition)
        previewAppBar.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun switchSearchToolbar(show: Boolean) {
        // The preview and search toolbars swap inside one auto transition, and the search overlay
        // follows the search toolbar's visibility.
        val transition = AutoTransition()
        TransitionManager.beginDelayedTransition(previewAppBar, transition)
        previewToolBar.visibility = if (show) View.GONE else View.VISIBLE
        TransitionManager.beginDelayedTransition(previewAppBar, transition)
        searchToolbar.visibility = if (show) View.VISIBLE else View.GONE
        searchOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun clearSearch() {
        searchOverlay.apply {
            cancelSearch()
            resetSearch()
        }
        // Clearing searchTerm stops reloadSearch and restoreViewState from repeating the old
        // search.
        searchTerm = null
    }

    private fun saveViewState() {
        savedScrollX = pdfViewCtrl.scrollX
        savedScrollY = pdfViewCtrl.scrollY
        savedZoom = pdfViewCtrl.getZoom()
    }

    /**
     * Any snackbar is dismissed on every back action. The press is consumed only in search mode.
     */
    private fun onBackActionPressed(): Boolean {
        snackbar?.dismiss()
        if (isSearchMode) {
            closeSearchOrResults()
            return true
        }

        return false
    }

    private fun onTap(e: MotionEvent?): Boolean {
        if (e == null) {
            return false
        }
        // The tap always reaches the current tool first. The slider is toggled only for the pan or
        // text-highlighter tool and only with no annotation selected.
        toolManager.tool.onSingleTapConfirmed(e)
        if (isAnnotationSelected) {
            return false
        } else if (toolManager.tool is Pan || toolManager.tool is TextHighlighter) {
            toggleThumbnailSlider()
            return true
        }

        return false
    }

    // Returns false while finishing or before the document is ready. While an annotation is being
    // edited, the key is consumed after calling closeTool.
    private fun onKeyBack(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        if (isFinishing) {
            return false
        }

        if (presenter.isDocumentReady() && keyCode == KeyEvent.KEYCODE_BACK) {
            // While an annotation is being edited, the tool is closed and the back key consumed.
            // Otherwise normal back handling applies.
            if (toolManager.tool != null && (toolManager.tool as Tool).isEditingAnnot) {
                pdfViewCtrl.closeTool()
                return true
            }

            return onBackActionPressed()
        }

        return false
    }

    private fun onLoadProgress(state: PDFViewCtrl.DownloadState, pageNum: Int, pageDownloaded: Int,
        pageCount: Int) {
        if (isFinishing) {
            return
        }

        // PAGE states also report the page that finished downloading. Every progress state reports
        // overall progress and the remaining byte count.
        if (state == PDFViewCtrl.DownloadState.PAGE) {
            presenter.onPageDownloaded(pageNum, pageCount)
        }

        presenter.onDownloadProgress(ProgressUtils.calculateProgress(pageDownloaded, pageCount),
            documentSize)
    }

    private fun notifyLoadFinished() {
        if (!isFinishing) {
            presenter.onDownloadFinished()
        }
    }

    private fun handleLoadError() {
        if (!isFinishing) {
            presenter.onDownloadFailed()
        }
    }

    /**
     * Ignored in search mode, where the controls stay up.
     */
    private fun toggleThumbnailSlider() {
        if (!isSearchMode) {
            if (thumbnailSlider.visibility == View.VISIBLE) {
                hideThumbnailSlider()
            } else {
                showThumbnailSlider()
            }
        }
    }

    private fun showThumbnailSlider() {
        // Showing the slider goes through setControlsVisible, which also brings back the app bar
        // and page indicator.
        if (thumbnailSlider.visibility != View.VISIBLE) {
            setControlsVisible(true)
        }
    }

    private fun hideThumbnailSlider() {
        setThumbnailSliderVisible(false)
        // After the slider is asked to hide, the other controls are hidden only if it still
        // reports visible and is not being dragged.
        val isNotTracking = !thumbnailSlider.isProgressChanging()
        if (thumbnailSlider.visibility == View.VISIBLE && isNotTracking) {
            setControlsVisible(false)
        }
    }

    companion object {
        private const val TAG = "PdfTronPlayerActivity"

        private const val EXTRA_DOCUMENT_ID = "documentId"
        private const val EXTRA_DOCUMENT_TITLE = "documentTitle"
        private const val EXTRA_DOCUMENT_URL = "documentUrl"
        private const val EXTRA_DOCUMENT_COVER = "documentCover"
        private const val EXTRA_DOCUMENT_FILE_SIZE = "documentFileSize"
        private const val EXTRA_INITIAL_SEARCH_TERM = "initialSearchTerm"
        private const val EXTRA_INITIAL_PAGE = "initialPage"

        private const val IS_READ_ONLY = "is_read_only"
        private const val TAB_BOOKMARK = "tab-bookmark"

        private const val SAVED_STATE_IS_IN_SEARCH_MODE = "isSearchMode"
        private const val SAVED_STATE_SEARCH_QUERY = "searchQuery"

        /**
         * Result codes set before leaving: one when a close is requested through the injected
         * component, the other from closeActivity.
         */
        private const val RESULT_CLOSE_REQUESTED = 366
        private const val RESULT_EXIT = 367
    }
}
