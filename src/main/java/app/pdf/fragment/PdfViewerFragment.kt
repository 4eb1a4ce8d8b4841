/*
 * Shows a PDF document in a PDFView under a custom app bar, and receives the PDFView's load,
 * error, page-change and group-select callbacks. onViewCreated builds a PdfConfig from the
 * arguments, applies any saved state, sets the bookmarks source, prepares the app bar and search
 * field, and then starts loading; onDocumentLoaded enables the menu items and re-wires any child
 * screen the FragmentManager restored. Search, thumbnails, extracted text and bookmarks each open
 * as a single child fragment in R.id.child_container, and hideChildFragment removes it and resets
 * the back action. Queries of two or more characters run in the background, and their results feed
 * a shared results store and a SearchResultNavigator. View state goes into a Bundle, either read
 * live or copied from a snapshot taken in onDestroyView.
 */
package app.pdf.fragment

import com.github.barteksc.pdfviewer.R
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.pdfviewer.ui.SettingsActionsMenuViewStrings
import app.pdfviewer.ui.CoverCardView
import app.pdfviewer.ui.PdfAppBarStrings
import app.pdfviewer.ui.PdfSearchViewStrings
import app.pdfviewer.ui.ScrollDirection
import app.pdfviewer.ui.ScrollMode
import app.pdfviewer.ui.SettingsModePickerStrings
import app.bookmarks.NavigationCallback
import app.bookmarks.PageNavigator
import app.bookmarks.BookmarksRepository
import app.bookmarks.BookmarksRemoteSource
import bookmarks.ui.BookmarksFragment
import com.github.barteksc.pdfviewer.A_2
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.DocumentDetails
import com.github.barteksc.pdfviewer.getFragmentString
import com.google.android.material.snackbar.Snackbar
import com.shockwave.pdfium.PdfDocument
import databinding.FragmentPdfViewerBinding
import app.dialog.AlertDialogFragment
import app.display.decrement
import app.display.increment
import app.ui.getDrawableOrThrow
import app.ui.orientation
import app.ui.scrollMode
import app.ui.hideKeyboard
import app.ui.launchSafely
import app.ui.openWebViewInPlayStore
import app.ui.resetZoomToMax
import app.ui.setOrientation
import app.ui.setScrollMode
import app.util.showKeyboard
import app.imageloading.GlideImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.ErrorListener
import listeners.GroupSelectListener
import listeners.LoadCompleteListener
import listeners.PageChangeListener
import listeners.PageErrorListener
import pdf.media.MediaWebView
import app.model.LastPageItem
import pdf.search.SearchFragment2
import pdf.search.SearchResultItem
import app.scroll.ScrollHandleView
import search.PageTextSearcher
import search.SearchResultNavigator
import search.SearchResults
import app.pdf.text.ExtractedTextFragment
import app.thumbnails.ThumbnailsFragment
import app.keyboard.PageFitPolicy
import app.bookmarks.BookmarkStore

/**
 * Fragment for displaying and interacting with PDF documents.
 */
class PdfViewerFragment : Fragment(), PageErrorListener, GroupSelectListener, ErrorListener,
    LoadCompleteListener, SearchResultNavigator.Listener, PageChangeListener, MediaWebView.ElementFullscreenListener,
    CoverCardView.CardViewListener
{
    // Tag for every Log.e call in this class except showLoadError, which logs under
    // PageTextSearcher.TAG.
    private val logTag: String = PdfViewerFragment::class.java.simpleName

    // Non-null only between onCreateView and onDestroyView. Every binding!! outside that window
    // throws, so onSaveInstanceState checks it before reading live view state.
    private var binding: FragmentPdfViewerBinding? = null

    // Repository handed to the view model factory below.
    private val pdfCache: BookmarksRepository = A_2.a.bookmarksRepository

    // Holds the current search result list. It is not written into the Bundle:
    // restoreSearchResults and restoreSearchFragment read it back after recreation, and
    // restoreViewState clears it only when there is no savedInstanceState.
    private val searchResultsStore: SearchResults = A_2.a.searchResultsRepository

    // Assigned by restoreArguments as the first step of onViewCreated. restoreState then
    // overwrites pageIndex, pageScrollMode and pageScrollDirection before configureBuilder reads
    // them.
    private lateinit var pdfConfig: PdfConfig
    // Set from outside through setBookmarksManager. If it is still null when the view is created,
    // initPdfSource builds a BookmarkStore from the config source, and that instance is kept for
    // later view recreations.
    private var pdfSource: BookmarksRemoteSource? = null
    // Fragment-scoped view model built with pdfCache. onCreate collects its state while the
    // fragment is resumed.
    private val viewModel: BookmarksViewModel by viewModels {
        BookmarksViewModel.BookmarksViewModelFactory(pdfCache)
    }
    // Created in initHelpers with this fragment as its listener, so selections come back through
    // onResultSelected.
    private lateinit var searchResultsNavigator: SearchResultNavigator
    private lateinit var imageLoader: GlideImageLoader
    // Set only in onDocumentLoaded. showThumbnails reads its pageSizes, which is safe only because
    // the thumbnails menu item stays disabled until load.
    private lateinit var documentDetails: DocumentDetails

    // Scroll target passed to setPageItems. saveVisibleIndex refreshes it from the PDFView, and
    // restoreState reloads it from the Bundle.
    private var lastVisiblePosition: Int = 0

    // Last query handed to searchDocument, or null after a query shorter than two characters.
    // saveViewState derives the saved shouldRestoreSearch flag from whether this is non-empty.
    private var lastSearchTerm: String? = null
    // True after a restore whose saved query was non-empty. While it is true, text changes start
    // no search and focusSearchField opens nothing. restoreSearchResults sets it back to false.
    private var shouldRestoreSearch: Boolean = false
    // Moves from NONE to REQUIRED when the config has a non-empty initialSearchTerm, and from
    // REQUIRED to DONE after the first results are matched to the current page. It is saved by
    // ordinal.
    private var initialSearchState: RequirementState = RequirementState.NONE

    // Snapshot taken by captureState when the view is destroyed. onSaveInstanceState copies it
    // while no view exists, and restoreViewState applies and drops it when the view is rebuilt
    // without a savedInstanceState.
    private var savedStateBundle: Bundle? = null
    // Last result chosen through the navigator. It is saved as a Parcelable and reselected by
    // restoreSearchResults.
    private var lastSelectedSearchResult: SearchResultItem? = null

    // Lazy because requireContext needs the fragment to be attached. It holds the doNotShowAgain
    // flag for the media dialog.
    private val contextHelper by lazy {  MediaDialogPrefs(requireContext()) }
    // Kept so that showMediaUnsupportedDialog does not show a second copy while one is still
    // added.
    private var unsupportedMediaDialog: AlertDialogFragment? = null

    // Scroll handle created only when thumbnailBarFeature is on; otherwise null, and every use
    // goes through a null check.
    private var thumbnailsView: ScrollHandleView? = null

    private var listener: PdfViewerListener? = null

    // When null, the navigation action built in configureBackButton falls back to the activity's
    // onBackPressed.
    private var onActionClickListener: View.OnClickListener? = null

    // Gates taps, updateBookmarkUi and resetViewer. Set by onDocumentLoaded and cleared by onError
    // and resetViewer.
    private var documentLoaded = false
    // Set to true by onError and by resetViewer (even when nothing was loaded), and exposed
    // through isLoadFailed.
    private var loadFailed = false

    // The running search. Each new query and each query shorter than two characters cancels it
    // first, so at most one search result list is delivered per query change.
    private var searchJob: Job? = null

    // Passed to the bookmarks screen. onBookmarksToggle calls its goBack when bookmarks are
    // disabled.
    private var bookmarksListener: PageNavigator? = null
    // Read on every access of the two flags below, so changing it takes effect on the next UI
    // refresh.
    private var featureGate: NavigationCallback? = null

    // True when no NavigationCallback is set; otherwise the result of isConnected().
    private val isBookmarkEnabled: Boolean
        get() = featureGate?.isConnected() ?: true

    // True when no NavigationCallback is set; otherwise hasAccessToDocument(). updateBookmarkUi
    // uses it as the enabled state of the bookmark menu item.
    private val isSearchEnabled: Boolean
        get() = featureGate?.hasAccessToDocument() ?: true

    /**
     * Listener interface for PDF viewer events.
     */
    interface PdfViewerListener {
        /**
         * Called at the end of onDocumentLoaded, after the child screens are restored.
         */
        fun onReaderOpened()
        /**
         * Called when the settings picker changes the orientation, after the PDFView has been
         * updated.
         */
        fun setScrollDirection(scrollDirection: ScrollDirection)
        /**
         * Called when the settings picker changes the scroll mode, after the PDFView has been
         * updated.
         */
        fun setScrollMode(scrollMode: ScrollMode)
        /**
         * Called from onError after the app bar has been shown with its menu items disabled.
         */
        fun onReaderClosed()
        /**
         * Receives the page and page count exactly as the PDFView reports them in onPageChanged.
         */
        fun onPageScrolled(newPage: Int, pageCount: Int)
        /**
         * Triggered by the cover card view click through onViewClicked.
         */
        fun onBackClicked()
        /**
         * Receives the PDFView's group selection unchanged through onGroupSelected.
         */
        fun openSearchResult(documentId: String, groupName: String)
    }

    // May be set or cleared at any time, because every callback is invoked with a null check.
    fun setListener(value: PdfViewerListener?) {
        this.listener = value
    }

    // Forwards the PDFView's group selection to the host without any local handling.
    override fun onGroupSelected(documentId: String, groupName: String) {
        listener?.openSearchResult(documentId, groupName)
    }

    // CoverCardView click; the host treats it as a back action.
    override fun onViewClicked() {
        listener?.onBackClicked()
    }

    // Only logs the failure; the rest of the document stays usable.
    override fun onPageError(
        page: Int,
        throwable: Throwable?
    ) {
        Log.e(logTag, "Cannot load page $page")
    }

    // A media element going fullscreen hides the bars through setToolbarVisible, which does
    // nothing while a child screen is shown or the scroll handle is being dragged.
    override fun onEnterFullscreen() {
        setToolbarVisible(false)
    }

    // Whole-document load failure. dismissLoading forces the app bar visible with its menu
    // disabled before the host is told the reader closed.
    override fun onError(e: Throwable?) {
        documentLoaded = false
        loadFailed = true

        dismissLoading()
        listener?.onReaderClosed()
    }

    val isLoadFailed: Boolean
        get() = loadFailed

    // The menu items that setupAppBar left disabled are enabled here. Child screens are re-wired
    // before restoreFragments, and updateBookmarkUi runs after documentLoaded is true, since it
    // returns early otherwise.
    override fun onDocumentLoaded(
        pagesCount: Int,
        details: DocumentDetails
    ) {
        documentLoaded = true
        documentDetails = details

        setSearchEnabled(true)
        setExtractEnabled(true)
        setThumbnailsMenuEnabled(true)
        setSettingsEnabled(true)
        // The PDFView must have a thumbnailsProvider by now, because the !! throws otherwise.
        thumbnailsView?.setup(
            binding!!.pdfView.thumbnailsProvider!!,
            imageLoader,
            details.pageSizes
        )
        binding!!.pdfView.documentMeta?.let { logPdfInfo(it) }
        logOutline(binding!!.pdfView.tableOfContents, "-")
        // The container holds at most one fragment, so at most one of these three restore calls
        // matches.
        restoreThumbnailView()
        restoreOutlineFragment()
        restoreBookmarksFragment()
        // An initial search term from the config takes precedence over a search restored from
        // saved state.
        restoreFragments()
        listener?.onReaderOpened()
        updateBookmarkUi()
        val autoHide = pdfConfig.showMenuBrieflyFeature
        // Auto-hide is scheduled only when no child fragment occupies R.id.child_container. Both calls use the
        // same 2000 ms delay.
        if (autoHide && childFragmentManager.findFragmentById(R.id.child_container) == null) {
            binding!!.pdfAppBar.hideAfterDelay(2000L)
            thumbnailsView?.scheduleHideAfter(2000L)
        }
    }

    // Inflates without attaching; the fragment framework adds the root view to the container.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPdfViewerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    // restoreArguments must come first, because every later step reads pdfConfig. restoreViewState
    // must precede setupPdfView so the restored page and scroll settings reach the configurator.
    // Loading starts last, after the helpers and app bar its callbacks use already exist.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        restoreArguments()
        restoreViewState(savedInstanceState)
        initPdfSource()
        applyPassword()
        initHelpers()
        setupAppBar()
        setupSearchView()
        setupPdfView()
    }

    // captureState still needs the binding, so it runs before the binding is cleared. Pending hide
    // callbacks are removed so a delayed hide does not reach a detached app bar.
    override fun onDestroyView() {
        super.onDestroyView()
        captureState()
        binding!!.pdfAppBar.removeHideCallbacks()
        binding = null
    }

    // When a snapshot from onDestroyView exists, it is copied, because the view may be gone.
    // Otherwise live values are read only if the view exists; with neither, nothing is saved.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = savedStateBundle
        if (bundle != null) {
            saveState(outState, bundle)
        } else {
            if (binding != null) {
                saveVisibleIndex(outState)
                saveViewState(outState)
            }
        }
    }

    // The bookmark indicator is recomputed for the new page, using the current flag values.
    override fun onPageChanged(
        page: Int,
        pageCount: Int
    ) {
        listener?.onPageScrolled(page, pageCount)
        updateBookmarkState(isSearchEnabled, isBookmarkEnabled)
        showMediaUnsupportedDialog(page)
    }

    // REQUIRED re-runs the configured initial query. Otherwise a restored search reopens its
    // screen and results without searching again.
    private fun restoreFragments() {
        if (initialSearchState == RequirementState.REQUIRED) {
            restoreSearchQuery()
        } else if (shouldRestoreSearch) {
            restoreSearchFragment()
            restoreSearchResults()
        }
    }

    // The PDFView search re-creates the highlights, the navigator is refilled from the store
    // rather than by a new search, and the last selection is reselected. Clearing the flag
    // afterwards lets later text edits search normally.
    private fun restoreSearchResults() {
        binding!!.pdfAppBar.expandSearch()
        binding!!.pdfAppBar.searchView.setCancelVisible(!lastSearchTerm.isNullOrEmpty())
        binding!!.pdfView.search(lastSearchTerm)
        searchResultsNavigator.setResults(searchResultsStore.getResults())

        val selected = lastSelectedSearchResult
        if (selected != null) {
            searchResultsNavigator.select(selected)
        }
        shouldRestoreSearch = false
    }

    // Accepts a null Bundle, as applyScrollDirection passes savedStateBundle, which is usually
    // null. In that case only the field is updated.
    private fun saveVisibleIndex(outState: Bundle?) {
        val currentPage = lastVisibleLastPageItemPosition
        lastVisiblePosition = currentPage
        outState?.putInt(KEY_LAST_VISIBLE_LAST_PAGE_ITEM_POSITION, currentPage)
    }

    private val lastVisibleLastPageItemPosition: Int
        get() = binding!!.pdfView.lastVisibleLastPageItemPosition

    // Goes through onSearchQueryChanged, so an initial term shorter than two characters clears the
    // search instead of running it.
    private fun restoreSearchQuery() {
        val initialTerm = pdfConfig.initialSearchTerm
        if (initialTerm != null) {
            binding!!.pdfAppBar.expandSearch()
            binding!!.pdfAppBar.searchView.setCancelVisible(initialTerm.isNotEmpty())
            onSearchQueryChanged(initialTerm)
        }
    }

    // The background colour comes from highlightColor, a resource colour, and zoom is reset before
    // configurePdfView starts the load.
    private fun setupPdfView() {
        binding!!.pdfView.setOnClickListener { v -> onPdfTap(v) }
        binding!!.pdfView.setBackgroundColor(highlightColor)
        binding!!.pdfView.resetZoomToMax()
        pdfConfig.styleConfig
        configurePdfView(binding!!.pdfView)
    }

    // Scrolls to lastVisiblePosition, the value restored from state or taken by the last
    // saveVisibleIndex. It requires the view to exist.
    fun setPageItems(data: List<LastPageItem>) {
        val scrollTo = lastVisiblePosition
        binding!!.pdfView.setPageItems(data, scrollTo)
    }

    fun refreshPdfView() {
        binding!!.pdfView.refresh()
    }

    fun setPdfViewOverlayVisible(show: Boolean) {
        binding!!.pdfView.setOverlayVisible(show)
    }

    // Runs once per initial term. The first result set jumps to the result for the current page
    // (numbered through currentPageNumber), and DONE stops later searches from jumping again.
    private fun navigateSearchResults() {
        if (initialSearchState == RequirementState.REQUIRED) {
            searchResultsNavigator.selectByPage(currentPageNumber)
            initialSearchState = RequirementState.DONE
        }
    }

    // Starts loading bookmarks in the view model, passing whether the bookmarks feature is on. The
    // outcome arrives through the state flow collected in onCreate.
    private fun applyPassword() {
        viewModel.loadBookmarks(pdfConfig.bookmarksFeature)
    }

    // The image loader gets the application context rather than the activity.
    private fun initHelpers() {
        val appContext = requireActivity().applicationContext

        this.imageLoader = GlideImageLoader(appContext)
        this.searchResultsNavigator = SearchResultNavigator(this)
    }

    // A feature that is off removes its menu item entirely. A feature that is on keeps the item
    // but disables it until onDocumentLoaded enables it. The bookmark item is set disabled and
    // unchecked through updateBookmarkMenu, since the app bar may not be laid out yet.
    private fun setupAppBar() {
        val appBar = binding!!.pdfAppBar
        appBar.setTitle(pdfConfig.title)
        configureBackButton()
        if (!pdfConfig.searchFeature) {
            appBar.removeSearchItem()
        } else {
            appBar.setSearchEnabled(false)
        }
        if (!pdfConfig.extractTextFeature) {
            appBar.removeExtractTextItem()
        } else {
            appBar.setExtractTextEnabled(false)
        }
        if (!pdfConfig.bookmarksFeature) {
            appBar.removeBookmarksItem()
        } else {
            updateBookmarkMenu(false, false)
        }
        if (!pdfConfig.overviewFeature) {
            appBar.removeThumbnailsItem()
        } else {
            appBar.setThumbnailsEnabled(false)
        }
        if (!pdfConfig.settingsFeature) {
            appBar.removeSettingsItem()
        } else {
            appBar.setSettingsEnabled(false)
        }

        consumeConfig()

        setStrings()

        // Menu wiring: thumbnails opens the thumbnails screen, bookmarks goes through
        // onBookmarksToggle, extract text opens the extracted-text screen with a page number, and
        // settings syncs and shows the scroll mode picker.
        appBar.onThumbnailsMenuClickListener = { this.showSearchThumbnails() }
        appBar.onBookmarksMenuClickListener = { this.onBookmarksToggle() }
        appBar.onExtractTextMenuClickListener = { this.showSearchResultsToolbar() }
        appBar.onSettingsMenuClickListener = { this.resetSearchMenu() }
        // Picker changes are applied to the PDFView and reported to the host immediately.
        appBar.setOnSettingsModeChangedListener({ newMode ->
            this.applyScrollMode(newMode)
        }, { newDirection ->
            this.applyScrollDirection(newDirection)
        })
    }

    private fun consumeConfig() {
        pdfConfig.styleConfig
    }

    // updateInitialSearchState must run before restoreSearchText, which chooses the text based on
    // that state. The text is set before the change listener is attached, so filling it in here
    // does not start a search.
    private fun setupSearchView() {
        binding!!.pdfAppBar.onSearchModeStartListener = {
            this.focusSearchField()
        }
        binding!!.pdfAppBar.onSearchModeStopListener = {
            this.exitSearchMode()
        }
        updateInitialSearchState()
        restoreSearchText()
        val searchView = binding!!.pdfAppBar.searchView
        searchView.bindEditorAction()
        searchView.setTextChangedListener { s, start, before, count ->
            this.onSearchTextChanged(s, start, before, count)
        }
        searchView.setInputClickListener { v ->
            this.onSearchInputClick(v)
        }

        searchView.setPrevClickListener { v ->
            this.onSearchPrevClick(v)
        }
        searchView.setNextClickListener { v ->
            this.onSearchNextClick(v)
        }
        searchView.setCancelClickListener { v ->
            this.onSearchCancelClick(v)
        }
    }

    // The DONE check keeps an initial search that was already completed and saved from running
    // again after recreation. A null or empty term leaves the state unchanged.
    private fun updateInitialSearchState() {
        if (::pdfConfig.isInitialized && initialSearchState != RequirementState.DONE) {
            val initialTerm = pdfConfig.initialSearchTerm
            if (!initialTerm.isNullOrEmpty()) {
                initialSearchState = RequirementState.REQUIRED
            }
        }
    }

    // The configured initial term wins over the restored query. With neither, the field keeps its
    // current text.
    private fun restoreSearchText() {
        if (initialSearchState == RequirementState.REQUIRED) {
            binding!!.pdfAppBar.searchView.setText(pdfConfig.initialSearchTerm)
        } else {
            if (shouldRestoreSearch) {
                binding!!.pdfAppBar.searchView.setText(lastSearchTerm)
            }
        }
    }

    // A source set through setBookmarksManager before view creation is used as is. Otherwise one
    // is built here once and reused on later view recreations.
    private fun initPdfSource() {
        if (pdfSource == null) {
            pdfSource = BookmarkStore(pdfConfig.source.outputDir, pdfConfig.source.secretKey)
        }
        val source = pdfSource
        if (source != null) {
            viewModel.setSource(source)
        }
    }

    // Copies the page, scroll settings, search state and visible position while the binding still
    // exists, for onSaveInstanceState and for the next restoreViewState.
    private fun captureState() {
        savedStateBundle = Bundle()
        saveVisibleIndex(savedStateBundle!!)
        saveViewState(savedStateBundle!!)
    }

    // Each string is resolved through getFragmentString and grouped into the structures the app
    // bar expects.
    private fun setStrings() {
        val strings = pdfConfig.strings
        binding!!.pdfAppBar.setStrings(
            PdfAppBarStrings(
                getFragmentString(strings.thumbnails),
                SettingsActionsMenuViewStrings(
                    getFragmentString(strings.settings),
                    getFragmentString(strings.zoomOut),
                    getFragmentString(strings.firstPage),
                    getFragmentString(strings.zoomIn)
                ),
                SettingsModePickerStrings(
                    getFragmentString(strings.goToPage),
                    getFragmentString(strings.searchNext),
                    getFragmentString(strings.searchPrevious),
                    getFragmentString(strings.pageFit),
                    getFragmentString(strings.previousPage),
                    getFragmentString(strings.nextPage)
                ),
                PdfSearchViewStrings(
                    getFragmentString(strings.pageCount),
                    getFragmentString(strings.search),
                    getFragmentString(strings.pageSpacing),
                    getFragmentString(strings.loading)
                )
            )
        )
    }

    // Runs every time hideChildFragment runs, so returning to the main view replaces whatever back
    // action a child screen installed.
    private fun configureBackButton() {
        if (pdfConfig.showMenuBackButtonFeature) {
            setNavigationAction { v ->
                val clickListener = onActionClickListener
                if (clickListener == null) {
                    requireActivity().onBackPressed()
                } else {
                    clickListener.onClick(v)
                }
            }
        } else {
            binding!!.pdfAppBar.clearNavigation()
        }
    }

    // A custom icon is set together with the action; otherwise only the click action is set.
    private fun setNavigationAction(onAction: View.OnClickListener) {
        val backIcon = pdfConfig.customBackButtonIcon
        if (backIcon != null) {
            binding!!.pdfAppBar.setNavigationIconAndListener(backIcon, onAction)
        } else {
            binding!!.pdfAppBar.setOnBackClickListener(onAction)
        }
    }

    // Enum values are stored as ordinals and decoded through entries. A missing key reads as 0 and
    // so as the first constant; for example, a Bundle without KEY_PAGE_SCROLL_MODE yields
    // ScrollMode.entries[0].
    private fun restoreState(savedState: Bundle) {
        pdfConfig.pageIndex = savedState.getInt(KEY_PAGE_INDEX)
        pdfConfig.pageScrollMode = ScrollMode.entries[savedState.getInt(KEY_PAGE_SCROLL_MODE)]
        pdfConfig.pageScrollDirection =
            ScrollDirection.entries[savedState.getInt(KEY_PAGE_SCROLL_DIRECTION)]
        lastSearchTerm = savedState.getString(KEY_LAST_SEARCH_TERM)
        lastSelectedSearchResult =
            savedState.getParcelable<SearchResultItem>(KEY_LAST_SELECTED_SEARCH_RESULT)
        shouldRestoreSearch = savedState.getBoolean(KEY_SHOULD_RESTORE_SEARCH)
        val searchStateOrdinal =
            savedState.getInt(KEY_INITIAL_SEARCH_HIGHLIGHT_STATE)
        initialSearchState = RequirementState.entries[searchStateOrdinal]
        lastVisiblePosition =
            savedState.getInt(KEY_LAST_VISIBLE_LAST_PAGE_ITEM_POSITION)
    }

    // Copies the same eight keys that saveViewState writes. A key missing from the snapshot is
    // written as 0, false or null.
    private fun saveState(outState: Bundle, bundle: Bundle) {
        outState.putInt(KEY_PAGE_INDEX, bundle.getInt(KEY_PAGE_INDEX))
        outState.putInt(KEY_PAGE_SCROLL_MODE, bundle.getInt(KEY_PAGE_SCROLL_MODE))
        outState.putInt(KEY_PAGE_SCROLL_DIRECTION, bundle.getInt(KEY_PAGE_SCROLL_DIRECTION))
        outState.putString(KEY_LAST_SEARCH_TERM, bundle.getString(KEY_LAST_SEARCH_TERM))
        outState.putParcelable(
            KEY_LAST_SELECTED_SEARCH_RESULT,
            bundle.getParcelable(KEY_LAST_SELECTED_SEARCH_RESULT)
        )
        outState.putBoolean(KEY_SHOULD_RESTORE_SEARCH, bundle.getBoolean(KEY_SHOULD_RESTORE_SEARCH))
        outState.putInt(
            KEY_INITIAL_SEARCH_HIGHLIGHT_STATE,
            bundle.getInt(KEY_INITIAL_SEARCH_HIGHLIGHT_STATE)
        )
        outState.putInt(
            KEY_LAST_VISIBLE_LAST_PAGE_ITEM_POSITION,
            bundle.getInt(KEY_LAST_VISIBLE_LAST_PAGE_ITEM_POSITION)
        )
    }

    // Missing arguments, or arguments toPdfConfig cannot turn into a config, both fall back to
    // defaultPdfConfig().
    private fun restoreArguments() {
        val arguments = arguments
        pdfConfig = if (arguments == null) {
            defaultPdfConfig()
        } else {
            arguments.toPdfConfig() ?: defaultPdfConfig()
        }
    }

    // Finds the query in the pages' extracted text, with matches marked in the link colour.
    internal val searchResultProvider: PageTextSearcher
        get() = PageTextSearcher(binding!!.pdfView.searchResultProvider,
            ContextCompat.getColor(requireContext(), R.color.link_highlight))

    // The PDFView background colour, taken from the pdf_view_background resource.
    private val highlightColor: Int
        get() {
            pdfConfig.styleConfig
            return ContextCompat.getColor(requireContext(), R.color.pdf_view_background)
        }

    // A null savedInstanceState means either a fresh start or a view rebuilt while the fragment
    // was kept. In both cases the results store is cleared, and a snapshot, if present, is applied
    // and then dropped so it is not applied twice. A non-null Bundle is applied directly and
    // leaves the store intact.
    private fun restoreViewState(savedState: Bundle?) {
        if (savedState == null) {
            searchResultsStore.clear()
            val bundle = savedStateBundle
            if (bundle != null) {
                restoreState(bundle)
                savedStateBundle = null
            }
        } else {
            restoreState(savedState)
        }
    }

    // load() starts loading; outcomes come back through the listener methods registered in
    // configureBuilder.
    private fun configurePdfView(pdfView: PDFView) {
        val configurator = pdfView.fromSource(pdfConfig.source)

        configureBuilder(configurator).load()
    }

    // pageIndex is 0-based, as saveViewState stores the PDFView's currentPage. This fragment is
    // registered for load, error, page error, page change and group select callbacks.
    private fun configureBuilder(configurator: PDFView.Configurator): PDFView.Configurator {
        configurator.defaultPage(pdfConfig.pageIndex)
        configurator.setScrollMode(pdfConfig.pageScrollMode)
        configurator.setOrientation(pdfConfig.pageScrollDirection)
        val context = requireContext()
        configurator.pageSeparator(context.getDrawableOrThrow(R.drawable.pdf_page_separator))
        configurator.spacing(8)
        configurator.enableSwipe(true)
        configurator.enableDoubletap(true)
        configurator.enableAnnotationRendering(true)
        configurator.pageFitPolicy(PageFitPolicy.BOTH)
        configurator.onError(this)
        configurator.onPageError(this)
        configurator.onLoad(this)
        configurator.onPageChange(this)
        configurator.lastPage(pdfConfig.lastPageFeature)
        configurator.linkHighlight(pdfConfig.linkHighlightConfig)
        configurator.mediaElements(pdfConfig.mediaElementsFeature)
        configurator.onGroupSelect(this)

        val config = pdfConfig
        configurator.strings(
            PDFView.PdfViewStrings(
                getFragmentString(config.strings.goToPage),
                getFragmentString(config.strings.searchNext),
                getFragmentString(config.strings.searchPrevious),
                getFragmentString(config.strings.pageFit2),
                getFragmentString(config.strings.rotate)
            )
        )

        // The handle gets the cover size and last-page flag now; onDocumentLoaded later gives it
        // the thumbnail provider, image loader and page sizes.
        if (pdfConfig.thumbnailBarFeature) {
            thumbnailsView = ScrollHandleView(
                requireContext(),
                null,
                pdfConfig.coverWidth,
                pdfConfig.coverHeight,
                pdfConfig.lastPageFeature
            )
            pdfConfig.styleConfig
            configurator.scrollHandle(thumbnailsView)
        }

        return configurator
    }

    // Each key is written by saveViewState, read by restoreState and copied by saveState. A new
    // key has to be added to all three.
    companion object {
        private const val KEY_PAGE_INDEX = "pageIndex"

        private const val KEY_PAGE_SCROLL_MODE = "pageScrollMode"

        private const val KEY_PAGE_SCROLL_DIRECTION = "pageScrollDirection"

        private const val KEY_LAST_SEARCH_TERM = "lastSearchTerm"

        private const val KEY_LAST_SELECTED_SEARCH_RESULT = "lastSelectedSearchResult"

        private const val KEY_SHOULD_RESTORE_SEARCH = "shouldRestoreSearch"

        private const val KEY_INITIAL_SEARCH_HIGHLIGHT_STATE = "initialSearchHighlightState"

        private const val KEY_LAST_VISIBLE_LAST_PAGE_ITEM_POSITION = "lastVisibleLastPageItemPosition"
    }

    // Shows the extracted-text screen. Page changes inside it jump the PDFView and update the app
    // bar page number, and its back action restores the menu and hides the page number. The
    // container is made visible before the transaction is committed.
    private fun showOutlineFragment() {
        val appBar = binding!!.pdfAppBar
        appBar.show()
        binding!!.pdfAppBar.setUnderlingShadowTransparency(false)

        binding!!.childContainer.visibility = View.VISIBLE
        val ft = childFragmentManager.beginTransaction()
        ft.setReorderingAllowed(true)
        val fragment = ExtractedTextFragment()
        val items = binding!!
            .pdfView
            .searchResultProvider
        fragment.items = items
        fragment.currentPage = binding!!.pdfView.currentPage
        fragment.stringsConfig = pdfConfig.strings
        fragment.onPageChange = { page ->
            this.updatePageIndicator(page)
        }
        fragment.onBackPressed = {
            this.resetToolbar()
        }
        // Every child screen uses replace on R.id.child_container, so at most one child is shown. The restore and
        // find methods rely on this single slot.
        ft.replace(R.id.child_container, fragment)
        ft.commit()
    }

    // Marks the load as failed even when nothing is loaded, but tears down only a loaded document:
    // it recycles the PDFView, closes search and any child screen, and shows the bars again.
    fun resetViewer() {
        loadFailed = true

        if (!documentLoaded) {
            return
        }

        binding!!.pdfView.recycle()
        dismissLoading()
        binding!!.pdfAppBar.collapseSearch()
        binding!!.pdfAppBar.setOnBackClickListener { requireActivity().onBackPressed() }
        closeSearchResults()
        exitSearchMode()
        showDefaultToolbar()
        showToolbar()
        documentLoaded = false
    }

    // Opens the bookmarks screen titled with strings.settings. It receives the current source, the
    // page from currentPageNumber and the PageNavigator. A bookmark click goes through
    // goPageAndRefresh-style handling in goToPageAndRefresh and then back to the main toolbar.
    private fun showBookmarks() {
        binding!!.pdfAppBar.setTitle(getFragmentString(pdfConfig.strings.settings))
        val appBar = binding!!.pdfAppBar
        appBar.show()
        binding!!.pdfAppBar.setUnderlingShadowTransparency(false)
        binding!!.childContainer.visibility = View.VISIBLE
        val ft = childFragmentManager.beginTransaction()
        ft.setReorderingAllowed(true)
        val fragment = BookmarksFragment()
        fragment.viewerListener = this.pdfSource
        fragment.currentPage = this.currentPageNumber
        this.pdfConfig.styleConfig
        val tintColor = null
        fragment.addIconColor = tintColor
        this.pdfConfig.styleConfig
        val bgColor = null
        fragment.addIconBgColor = bgColor
        fragment.stringsConfig = this.pdfConfig.strings
        fragment.onBookmarkClicked = { page ->
            this.goToPageAndRefresh(page)
        }
        fragment.onBackPressed = {
            this.showToolbar()
        }
        fragment.bookmarksActionsListener = bookmarksListener
        fragment.bookmarksActionsDelegate = featureGate
        ft.replace(R.id.child_container, fragment)
        ft.commit()
    }

    // page is in the numbering goToPage converts with decrement. showToolbar then closes the child
    // screen and refreshes the bookmark icon.
    private fun goToPageAndRefresh(page: Int) {
        goToPage(page)
        showToolbar()
    }

    // Takes a 0-based index straight from the thumbnails screen.
    private fun jumpToPage(page: Int) {
        binding!!.pdfView.jumpTo(page)
        showDefaultToolbar()
    }

    // The PDFView's 0-based currentPage passed through increment; goToPage applies decrement to
    // turn such numbers back into indexes.
    val currentPageNumber: Int
        get() = binding!!.pdfView.currentPage.increment()

    // Hides any keyboard left open when the fragment becomes visible again.
    override fun onStart() {
        super.onStart()
        hideKeyboard()
    }

    // Collection stops when the fragment leaves RESUMED and restarts on the next resume, so state
    // changes are handled only while the view exists.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observe the ViewModel state
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect { state ->
                    onDocumentState(state)
                }
            }
        }
    }

    // Empty needs no UI change, and load errors are ignored; only a successful load refreshes the
    // bookmark UI.
    private fun onDocumentState(state: BookmarksState) {
        when (state) {
            is BookmarksState.Empty -> {
                // pass
            }

            is BookmarksState.BookmarksLoaded -> onBookmarksLoaded(state.bookmarks)
            is BookmarksState.BookmarksLoadedError -> ignoreError(state.exception)
        }
    }

    private fun ignoreError(e: Exception) {
        // Do nothing
    }

    // The bookmark UI reads pages through viewModel.getBookmarks(), so this only triggers a
    // refresh.
    private fun onBookmarksLoaded(bookmarks: List<Int>) {
        updateBookmarkUi()
    }

    // Updates the bookmark menu item once the app bar has been laid out.
    private fun updateBookmarkMenu(enable: Boolean, isOn: Boolean) {
        val appBar = binding!!.pdfAppBar
        if (ViewCompat.isLaidOut(appBar) && !appBar.isLayoutRequested) {
            binding!!.pdfAppBar.updateBookmarkItem(
                enable,
                isOn,
                R.drawable.ic_pdf_bookmark
            )
        } else {
            // A one-shot listener: it removes itself on the first layout change and then applies
            // the values captured at call time.
            appBar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    binding!!.pdfAppBar.updateBookmarkItem(
                        enable,
                        isOn,
                        R.drawable.ic_pdf_bookmark
                    )
                }
            })
        }
    }

    // Taps are ignored until a document is loaded. They toggle the bars only when no child screen
    // is open, and close the search keyboard in every case.
    private fun onPdfTap(v: View) {
        if (!documentLoaded) {
            return
        }
        if (!isChildShowing) {
            toggleAppBar()
        }

        binding!!.pdfAppBar.searchView.hideKeyboard()
    }

    // The new visibility is the opposite of the app bar's current state.
    private fun toggleAppBar() {
        if (!isChildShowing) {
            setToolbarVisible(binding!!.pdfAppBar.visibility != View.VISIBLE)
        }
    }

    // Copies the PDFView's live scroll mode and orientation into the picker, so it opens showing
    // the current values.
    private fun syncScrollSettings() {
        binding!!
            .pdfAppBar
            .setSettingsPageScrollMode(binding!!.pdfView.scrollMode)

        binding!!
            .pdfAppBar
            .setSettingsPageScrollDirection(binding!!.pdfView.orientation)
    }

    private fun resetSearchMenu() {
        syncScrollSettings()
        binding!!.pdfAppBar.showSettingsPicker()
    }

    // When bookmarks are enabled, the bookmarks screen opens; otherwise the PageNavigator's goBack
    // is called.
    private fun onBookmarksToggle() {
        if (isBookmarkEnabled) {
            showSearchNavigation()
        } else {
            bookmarksListener?.goBack()
        }
    }

    // Hides the menu items and makes back return through showToolbar, which also restores the
    // title the bookmarks screen replaces.
    private fun showSearchNavigation() {
        binding!!.pdfAppBar.setItemsVisible(false)
        binding!!.pdfAppBar.setOnBackClickListener { showToolbar() }

        showBookmarks()
    }

    // Hides the menu items, makes back return through showDefaultToolbar, and opens the thumbnails
    // screen.
    private fun showSearchThumbnails() {
        binding!!.pdfAppBar.setItemsVisible(false)
        binding!!.pdfAppBar.setOnBackClickListener { showDefaultToolbar() }

        showThumbnails()
    }

    // A ThumbnailsFragment recreated by the FragmentManager has none of the callbacks and data set
    // on a new one, so configure supplies them again. It needs a loaded document for pageCount and
    // the thumbnail provider, so it runs from onDocumentLoaded.
    private fun restoreThumbnailView() {
        val fragment = childFragmentManager.findFragmentById(R.id.child_container) ?: return
        if (fragment is ThumbnailsFragment) {
            binding!!.pdfAppBar.setItemsVisible(false)
            binding!!.pdfAppBar.setUnderlingShadowTransparency(false)
            binding!!.childContainer.visibility = View.VISIBLE
            pdfConfig.styleConfig
            pdfConfig.styleConfig
            fragment.configure(
                null,
                null,
                pdfConfig.coverWidth,
                pdfConfig.coverHeight,
                binding!!.pdfView.pageCount,
                binding!!.pdfView.currentPage,
                imageLoader,
                binding!!.pdfView.thumbnailsProvider!!,
                { page -> this.jumpToPage(page) },
                { this.showDefaultToolbar() }
            )
        }
    }

    // Gives a recreated extracted-text screen its strings, page, text source and callbacks, and
    // shows the 1-based page number, for example 5 of 10 for index 4.
    private fun restoreOutlineFragment() {
        val fragment = childFragmentManager.findFragmentById(R.id.child_container) ?: return
        if (fragment is ExtractedTextFragment) {
            binding!!.pdfAppBar.setItemsVisible(false)
            binding!!.pdfAppBar.setOnBackClickListener { this.resetToolbar() }
            binding!!.pdfAppBar.setPageNumber(
                binding!!.pdfView.currentPage + 1,
                binding!!.pdfView.pageCount
            )
            binding!!.pdfAppBar.setUnderlingShadowTransparency(false)
            binding!!.childContainer.visibility = View.VISIBLE
            val strings = pdfConfig.strings
            val items = binding!!.pdfView.searchResultProvider
            val currentPage = binding!!.pdfView.currentPage
            fragment.configure(
                strings,
                currentPage,
                items,
                { newPage ->
                    this.updatePageIndicator(newPage)
                }, {
                    this.resetToolbar()
                })
        }
    }

    // Gives a recreated bookmarks screen its callbacks and restores the app bar title the
    // bookmarks screen uses.
    private fun restoreBookmarksFragment() {
        val fragment = childFragmentManager.findFragmentById(R.id.child_container) ?: return
        if (fragment is BookmarksFragment) {
            binding!!.pdfAppBar.setTitle(
                getFragmentString(pdfConfig.strings.settings)
            )
            binding!!.pdfAppBar.setItemsVisible(false)
            binding!!.pdfAppBar.setUnderlingShadowTransparency(false)
            binding!!.childContainer.visibility = View.VISIBLE

            val strings = pdfConfig.strings
            val currentPage = currentPageNumber
            pdfConfig.styleConfig
            pdfConfig.styleConfig
            fragment.configure(
                strings,
                currentPage,
                null,
                null,
                bookmarksListener,
                onBookmarkClicked = { page ->
                    this.goToPageAndRefresh(page)
                },
                onBackPressed = {
                    this.showToolbar()
                })
        }
    }

    // With the bookmarks screen open, only its add button is updated; otherwise the bookmark menu
    // item is refreshed.
    fun refreshBookmarks() {
        val fragment = childFragmentManager.findFragmentById(R.id.child_container)
        if (fragment != null && fragment is BookmarksFragment) {
            setBookmarkFeatures(fragment)
        } else {
            updateBookmarkUi()
        }
    }

    private fun setBookmarkFeatures(bookmarksFragment: BookmarksFragment) {
        val isEnabled = isBookmarkEnabled
        bookmarksFragment.setAddButtonEnabled(isEnabled)
    }

    // Does nothing before load. updateBookmarkMenu sets the plain icon, and when search is
    // enabled, updateBookmarkState follows with the icon for the current page.
    private fun updateBookmarkUi() {
        if (!documentLoaded) {
            return
        }

        val isSearch = isSearchEnabled
        val isBookmarks = isBookmarkEnabled

        updateBookmarkMenu(isSearch, isBookmarks)
        updateBookmarkState(isSearch, isBookmarks)
    }

    // The checked state compares the bookmark list with currentPageNumber, the same numbering
    // goToPage decodes.
    private fun updateBookmarkState(isSearchEnabled: Boolean, isBookmarkEnabled: Boolean) {
        if (isSearchEnabled) {
            val searchState = viewModel.getBookmarks().contains(currentPageNumber)
            setBookmarkIndicator(isSearchEnabled, isBookmarkEnabled, searchState)
        }
    }

    /**
     * Sets the bookmark menu item state and icon, deferring the update until
     * the app bar has been laid out.
     *
     * @param checked Whether the current page is bookmarked
     */
    private fun setBookmarkIndicator(enabled: Boolean, visible: Boolean, checked: Boolean) {
        val appBar = binding!!.pdfAppBar

        // checked picks between R.drawable.ic_pdf_bookmark_checked and R.drawable.ic_pdf_bookmark. An unlaid-out app bar defers the call to its next
        // layout.
        if (ViewCompat.isLaidOut(appBar) && !appBar.isLayoutRequested) {
            val icon = if (checked) R.drawable.ic_pdf_bookmark_checked else R.drawable.ic_pdf_bookmark
            binding!!.pdfAppBar.updateBookmarkItem(enabled, visible, icon)
        } else {
            // When both this and updateBookmarkMenu defer during one updateBookmarkUi call, this
            // listener is added second. The listener from updateBookmarkMenu is added first and
            // runs first, so this icon is the one that remains.
            appBar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    val icon = if (checked) R.drawable.ic_pdf_bookmark_checked else R.drawable.ic_pdf_bookmark
                    binding!!.pdfAppBar.updateBookmarkItem(enabled, visible, icon)
                }
            })
        }
    }

    // Gives a recreated search screen the stored results instead of searching again. A result
    // click goes through the navigator, and back closes search mode.
    private fun restoreSearchFragment() {
        val fragment = childFragmentManager.findFragmentById(R.id.child_container) ?: return
        if (fragment is SearchFragment2) {
            binding!!.pdfAppBar.setUnderlingShadowTransparency(false)
            binding!!.childContainer.visibility = View.VISIBLE
            val strings = pdfConfig.strings
            pdfConfig.styleConfig
            fragment.configure(
                strings,
                null,
                currentPageNumber,
                searchResultsStore.getResults(),
                { searchResult ->
                    this.navigateToResult(
                        searchResult
                    )
                },
                binding!!.pdfView.thumbnailsProvider!!,
                imageLoader
            ) { this.closeSearchAndToolbar() }
        }
    }

    // Opens the keyboard and the search screen with the 1-based page and whatever results are
    // stored. Back is set to the activity's back press.
    private fun showSearchFragment() {
        val appBar = binding!!.pdfAppBar
        appBar.show()
        showKeyboard()
        binding!!.pdfAppBar.setOnBackClickListener { requireActivity().onBackPressed() }
        binding!!.pdfAppBar.setUnderlingShadowTransparency(false)
        binding!!.childContainer.visibility = View.VISIBLE
        val ft = childFragmentManager.beginTransaction()
        ft.setReorderingAllowed(true)
        val fragment = SearchFragment2()
        fragment.setStringsConfig(pdfConfig.strings)
        pdfConfig.styleConfig
        val iconColor = null
        fragment.setPageLabelColor(iconColor)
        fragment.setInitialPage(binding!!.pdfView.currentPage.increment())
        fragment.setItems(searchResultsStore.getResults())
        fragment.setOnSearchItemClick { searchResult ->
            this.navigateToResult(searchResult)
        }
        fragment.setThumbnailsProvider(binding!!.pdfView.thumbnailsProvider)
        fragment.setImageLoader(imageLoader)
        fragment.setOnBackPressed {
            this.closeSearchAndToolbar()
        }
        ft.replace(R.id.child_container, fragment)
        ft.commit()
    }

    // Opens the thumbnails screen. Thumbnail clicks pass a 0-based index to jumpToPage, and back
    // returns through showDefaultToolbar.
    private fun showThumbnails() {
        val appBar = binding!!.pdfAppBar
        appBar.show()
        binding!!.pdfAppBar.setUnderlingShadowTransparency(false)
        binding!!.childContainer.visibility = View.VISIBLE
        val ft = childFragmentManager.beginTransaction()
        ft.setReorderingAllowed(true)
        val fragment = ThumbnailsFragment()
        pdfConfig.styleConfig
        val headerTextColor = null
        fragment.pageTextColor = headerTextColor
        pdfConfig.styleConfig
        val animationIndicatorColor = null
        fragment.progressColor = animationIndicatorColor
        fragment.pageCount = binding!!.pdfView.pageCount
        fragment.currentPage = binding!!.pdfView.currentPage
        fragment.coverWidth = pdfConfig.coverWidth
        fragment.coverHeight = pdfConfig.coverHeight
        fragment.highlightCurrent = pdfConfig.lastPageFeature
        fragment.items = documentDetails.pageSizes
        fragment.imageLoader = imageLoader
        fragment.thumbnailsProvider = binding!!.pdfView.thumbnailsProvider
        fragment.onThumbnailItemClick = { thumbnailIndex ->
            this.jumpToPage(
                thumbnailIndex
            )
        }
        fragment.onBackPressed = {
            this.showDefaultToolbar()
        }
        ft.replace(R.id.child_container, fragment)
        ft.commit()
    }

    // Logs document metadata at error level.
    private fun logPdfInfo(meta: PdfDocument.Meta) {
        Log.e(this.logTag, "title = ".plus(meta.title))
        Log.e(this.logTag, "author = ".plus(meta.author))
        Log.e(this.logTag, "subject = ".plus(meta.subject))
        Log.e(this.logTag, "keywords = ".plus(meta.keywords))
        Log.e(this.logTag, "creator = ".plus(meta.creator))
        Log.e(this.logTag, "producer = ".plus(meta.producer))
        Log.e(this.logTag, "creationDate = ".plus(meta.creationDate))
        Log.e(this.logTag, "modDate = ".plus(meta.modDate))
    }

    // Recursive: each level adds a dash. A top entry logs as "- Intro, p 0" and its child as "--
    // Part, p 2".
    private fun logOutline(bookmarks: List<PdfDocument.Bookmark>, sep: String) {
        for (bookmark in bookmarks) {
            Log.e(logTag, String.format("%s %s, p %d", sep, bookmark.title, bookmark.pageIdx))
            if (bookmark.hasChildren()) {
                logOutline(bookmark.children, "$sep-")
            }
        }
    }

    // Selection goes through the navigator so that it tracks the current position; it calls back
    // onResultSelected.
    private fun navigateToResult(searchResult: SearchResultItem) {
        searchResultsNavigator.select(searchResult)
    }

    // isAdded is checked first, so a detached fragment reports false without touching
    // childFragmentManager.
    private val isChildShowing: Boolean
        get() = isAdded && childFragmentManager.findFragmentById(R.id.child_container) != null

    // The scroll handle is shown only when the bars are shown and the PDFView is not zooming.
    private fun setToolbarVisible(show: Boolean) {
        // The bars are left alone while the scroll handle is being dragged.
        val isDragging: Boolean =
            (this.thumbnailsView != null && this.thumbnailsView!!.isDragging())
        if (!this.isChildShowing && !isDragging) {
            setAppBarVisible(show)
            this.updateAppBarVisibility(show && !this.binding!!.pdfView.isZooming())
        }
    }

    // Skipped when the feature is off, because setupAppBar removed the item.
    private fun setSettingsEnabled(enable: Boolean) {
        if (pdfConfig.settingsFeature) {
            binding!!.pdfAppBar.setSettingsEnabled(enable)
        }
    }

    private fun setSearchEnabled(enable: Boolean) {
        if (pdfConfig.searchFeature) {
            binding!!.pdfAppBar.setSearchEnabled(enable)
        }
    }

    // Toggles only on a mismatch: a visible bar asked to hide toggles, and a visible bar asked to
    // show stays as it is.
    private fun setAppBarVisible(visible: Boolean) {
        if (binding!!.pdfAppBar.visibility == View.VISIBLE != visible) {
            binding!!.pdfAppBar.toggleVisibility()
        }
    }

    // With no scroll handle the condition holds, but the null-checked call then does nothing.
    private fun updateAppBarVisibility(visible: Boolean) {
        val view = this.thumbnailsView
        if (view == null || (view.visibility == View.VISIBLE) != visible) {
            thumbnailsView?.toggleVisibility()
        }
    }

    private fun setExtractEnabled(enable: Boolean) {
        if (pdfConfig.extractTextFeature) {
            binding!!.pdfAppBar.setExtractTextEnabled(enable)
        }
    }

    private fun setThumbnailsMenuEnabled(enable: Boolean) {
        if (pdfConfig.overviewFeature) {
            binding!!.pdfAppBar.setThumbnailsEnabled(enable)
        }
    }

    // Takes effect only if called before onViewCreated, where initPdfSource hands the source to
    // the view model.
    fun setBookmarksManager(store: BookmarksRemoteSource?) {
        pdfSource = store
    }

    fun setNavigationCallback(delegate: NavigationCallback?) {
        featureGate = delegate
    }

    fun setPageNavigator(bookmarksListener: PageNavigator?) {
        this.bookmarksListener = bookmarksListener
    }

    // The result's page is converted with decrement for the PDFView. The position shown is the
    // 0-based indexOf in the stored list passed through increment, together with the list size.
    // The search screen and keyboard then close.
    override fun onResultSelected(searchResult: SearchResultItem) {
        val results = searchResultsStore.getResults()
        lastSelectedSearchResult = searchResult
        val pageIndex = searchResult.page.decrement()
        binding!!.pdfView.selectSearchResult(searchResult.index, pageIndex)
        val currentIndex = results.indexOf(searchResult)
        binding!!.pdfAppBar.searchView.showResultsMessage(currentIndex.increment(), results.size)
        hideSearchAndRefresh()
        binding!!.pdfAppBar.setOnBackClickListener { requireActivity().onBackPressed() }
    }

    // An empty query resets the search screen, while a one-character query clears its results;
    // both hide the search views and empty the store.
    private fun showSearchErrorMessage(query: String) {
        if (query.isEmpty()) {
            closeSearchResults()
        } else {
            clearSearchState()
        }
    }

    private fun clearSearchState() {
        binding!!.pdfAppBar.searchView.hideSearchViews()
        findSearchFragment()?.clearResults()
        searchResultsStore.clear()
    }

    // Hides the keyboard and child screen, then collapses the search field.
    private fun closeSearchAndToolbar() {
        exitSearchMode()
        binding!!.pdfAppBar.collapseSearch()
    }

    // Hides the menu items, shows the 1-based page number, and opens the extracted-text screen;
    // back restores the toolbar.
    private fun showSearchResultsToolbar() {
        binding!!.pdfAppBar.setItemsVisible(false)
        binding!!.pdfAppBar.setOnBackClickListener { this.resetToolbar() }
        binding!!.pdfAppBar.setPageNumber(
            binding!!.pdfView.currentPage + 1,
            binding!!.pdfView.pageCount
        )
        this.showOutlineFragment()
    }

    // Forces the app bar visible and disables its menu items.
    private fun dismissLoading() {
        binding!!.pdfAppBar.show(true)
        binding!!.pdfAppBar.disableMenuItems()
    }

    // Clears the field and the PDFView highlights, then reopens the search screen through
    // focusSearchField.
    private fun onSearchCancelClick(v: View) {
        binding!!.pdfAppBar.searchView.clearSearch()
        binding!!.pdfView.clearSearch()
        focusSearchField()
    }

    // Suppressed while a search is being restored or an initial search is pending, so those paths
    // keep the screen they restore.
    private fun focusSearchField() {
        if (!shouldRestoreSearch && initialSearchState != RequirementState.REQUIRED) {
            binding!!.pdfAppBar.searchView.requestFocus()
            showSearchFragment()
        }
    }

    // The previous search is cancelled first. The PDFView highlights the query at once, while the
    // result list is built on Dispatchers.IO. The job belongs to the view lifecycle, so destroying
    // the view cancels it, and failures go to showLoadError.
    private fun searchDocument(query: String) {
        searchJob?.let { searchJob ->
            searchJob.cancel()
        }
        lastSearchTerm = query
        binding!!.pdfAppBar.searchView.showProgress()
        binding!!.pdfView.clearSearch()
        binding!!.pdfView.search(query)

        searchJob = viewLifecycleOwner.lifecycleScope.launchSafely(
            onError = this::showLoadError,
            onFinally = {}
        ) {
            val results = withContext(Dispatchers.IO) {
                SearchResultsLoader(
                    this@PdfViewerFragment,
                    query
                ).invoke(this)
            }
            onSearchResults(query, results)
        }
    }

    // The store and the navigator get the same list, so the screen and the prev/next buttons
    // agree. An empty list shows the query message, and a pending initial search then jumps to its
    // current-page result.
    private fun onSearchResults(
        query: String,
        results: List<SearchResultItem>
    ) {
        searchResultsStore.replaceResults(results)
        searchResultsNavigator.setResults(results)
        val searchFragment = findSearchFragment()
        if (searchFragment != null) {
            val displayMode = binding!!.pdfView.currentPage.increment()
            searchFragment.updateResults(displayMode, results)
        }
        binding!!.pdfAppBar.searchView.hideSearchViews()
        if (results.isEmpty()) {
            if (searchFragment != null) {
                searchFragment.showQueryMessage(query)
            }
        }
        navigateSearchResults()
    }

    // Returns the child only when it is a SearchFragment2; any other child gives null.
    private fun findSearchFragment(): SearchFragment2? {
        val child = childFragmentManager.findFragmentById(R.id.child_container) ?: return null
        return if (child is SearchFragment2) child else null
    }

    // Clears the results, shows the query message, or a reset screen when there is no query, and
    // shows the exception message in a long Snackbar.
    private fun showLoadError(e: Exception) {
        Log.e(PageTextSearcher.TAG, "Exception is caught in handler: $e")
        closeSearchResults()
        val hasQuery = !lastSearchTerm.isNullOrEmpty()
        if (hasQuery) {
            val fragment = findSearchFragment()
            if (fragment != null) {
                fragment.showQueryMessage(lastSearchTerm!!)
            }
        } else {
            val searchFragment = findSearchFragment()
            searchFragment?.resetResults()
        }
        Snackbar.make(
            binding!!.snackbarAnchor,
            e.localizedMessage,
            Snackbar.LENGTH_LONG
        )
            .show()
    }

    // The cancel button follows whether there is text. During a restore, text changes start no
    // search.
    private fun onSearchTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        binding!!.pdfAppBar.searchView.setCancelVisible(!s.isNullOrEmpty())
        if (!shouldRestoreSearch) {
            onSearchQueryChanged(s?.toString() ?: "")
        }
    }

    // Two characters is the threshold: "a" cancels, clears the highlights and lastSearchTerm, and
    // clears the results; "ab" starts a search.
    private fun onSearchQueryChanged(query: String) {
        if (query.length >= 2) {
            searchDocument(query)
        } else {
            searchJob?.let { searchJob ->
                searchJob.cancel()
            }
            binding!!.pdfView.clearSearch()
            lastSearchTerm = null
            showSearchErrorMessage(query)
        }
    }

    // Closing search mode hides the keyboard and the child screen; the field itself stays as it
    // is.
    private fun exitSearchMode() {
        hideSearchAndRefresh()
    }

    private fun closeSearchResults() {
        binding!!.pdfAppBar.searchView.hideSearchViews()
        findSearchFragment()?.resetResults()
        searchResultsStore.clear()
    }

    // Clicking the field opens the search screen only when it is not already shown.
    private fun onSearchInputClick(v: View) {
        val searchFragment = findSearchFragment()
        if (searchFragment == null) {
            this.showSearchFragment()
            binding!!.pdfAppBar.searchView.hideSearchViews()
        }
    }

    // Moves backwards through the list last set on the navigator.
    private fun onSearchPrevClick(v: View) {
        searchResultsNavigator.previous()
    }

    // Moves forwards through the list last set on the navigator.
    private fun onSearchNextClick(v: View) {
        searchResultsNavigator.next()
    }

    // Public entry that takes the same numbering as currentPageNumber and converts it with
    // decrement.
    fun goToPage(pageNumber: Int) {
        binding!!.pdfView.jumpTo(pageNumber.decrement())
    }

    // Takes a 0-based index; with 10 pages, index 4 jumps and passes 5 and 10 to the app bar.
    private fun updatePageIndicator(pageIndex: Int) {
        binding!!.pdfView.jumpTo(pageIndex)
        val totalPages = binding!!.pdfView.pageCount
        binding!!.pdfAppBar.setPageNumber(pageIndex + 1, totalPages)
    }

    // Restores the title the bookmarks screen replaced, and refreshes the bookmark icon, since
    // bookmarks may have changed.
    private fun showToolbar() {
        binding!!.pdfAppBar.setTitle(pdfConfig.title)
        binding!!.pdfAppBar.setItemsVisible(true)
        hideChildFragment()
        updateBookmarkUi()
    }

    // The dialog shows only when media elements are enabled, the WebView is unsupported, the page has media, the
    // user has not opted out, and no instance is already added. The negative button sets the
    // opt-out.
    private fun showMediaUnsupportedDialog(page: Int) {
        // hasMediaItems holds isWebViewSupported(), or false when there is no provider, so the
        // dialog requires an unsupported WebView.
        val hasMediaItems = binding!!.pdfView.mediaElementsProvider?.isWebViewSupported() ?: false
        if (!(pdfConfig.mediaElementsFeature &&
                    !hasMediaItems &&
                    binding!!.pdfView.mediaElementsProvider?.isMediaPage(page) == true &&
                    !contextHelper.doNotShowAgain &&
                    !(unsupportedMediaDialog != null && unsupportedMediaDialog!!.isAdded))
        ) {
            return
        }

        // A new dialog is built each time. Its positive action opens the WebView store page and
        // its negative action records the opt-out and dismisses.
        unsupportedMediaDialog = AlertDialogFragment.create(
            messageResId = getFragmentString(pdfConfig.strings.renameFile),
            positiveResId = getFragmentString(pdfConfig.strings.copyText),
            negativeResId = getFragmentString(pdfConfig.strings.selectAll),
            neutralResId = getFragmentString(pdfConfig.strings.emptyPage),
            positiveAction = { requireContext().openWebViewInPlayStore() },
            negativeAction = {
                contextHelper.doNotShowAgain = true
                unsupportedMediaDialog?.dismiss()
            }
        )
        unsupportedMediaDialog?.let { dialog ->
            dialog.show(
                requireActivity().supportFragmentManager,
                "mediaElementsUnsupportedAlertDialog"
            )
        }
    }

    // Unlike showToolbar, it keeps the title; unlike resetToolbar, it keeps the page number.
    private fun showDefaultToolbar() {
        binding!!.pdfAppBar.setItemsVisible(true)
        hideChildFragment()
    }

    private fun resetToolbar() {
        binding!!.pdfAppBar.setItemsVisible(true)
        binding!!.pdfAppBar.hidePageNumber()
        hideChildFragment()
    }

    // Updates the PDFView first, then tells the host.
    private fun applyScrollMode(pageScrollMode: ScrollMode) {
        val pdfView = binding!!.pdfView
        pdfView.setScrollMode(pageScrollMode)
        listener?.setScrollMode(pageScrollMode)
    }

    // Records the visible position before the orientation change, into the snapshot if one exists,
    // else only into the field.
    private fun applyScrollDirection(pageScrollDirection: ScrollDirection) {
        saveVisibleIndex(savedStateBundle)
        val pdfView = binding!!.pdfView
        pdfView.setOrientation(pageScrollDirection)
        listener?.setScrollDirection(pageScrollDirection)
    }

    // Hides the keyboard and removes whatever child screen is open.
    private fun hideSearchAndRefresh() {
        binding!!.pdfAppBar.searchView.hideKeyboard()
        hideChildFragment()
    }

    // pageIndex is the 0-based currentPage. Enums are saved as ordinals, and shouldRestoreSearch
    // is true exactly when lastSearchTerm is non-empty.
    private fun saveViewState(outState: Bundle) {
        outState.putInt(KEY_PAGE_INDEX, binding!!.pdfView.currentPage)
        outState.putInt(KEY_PAGE_SCROLL_MODE, binding!!.pdfView.scrollMode.ordinal)
        outState.putInt(KEY_PAGE_SCROLL_DIRECTION, binding!!.pdfView.orientation.ordinal)
        outState.putString(KEY_LAST_SEARCH_TERM, lastSearchTerm)
        outState.putParcelable(KEY_LAST_SELECTED_SEARCH_RESULT, lastSelectedSearchResult)
        outState.putBoolean(KEY_SHOULD_RESTORE_SEARCH, !lastSearchTerm.isNullOrEmpty())
        outState.putInt(KEY_INITIAL_SEARCH_HIGHLIGHT_STATE, initialSearchState.ordinal)
        outState.putInt(KEY_LAST_VISIBLE_LAST_PAGE_ITEM_POSITION, lastVisiblePosition)
    }

    // configureBackButton runs even with no child present, so every path through here resets the
    // back action. The removal is committed asynchronously, after which the shadow becomes
    // transparent again and the container collapses.
    fun hideChildFragment() {
        configureBackButton()
        val fragment = childFragmentManager.findFragmentById(R.id.child_container) ?: return
        val transaction = childFragmentManager.beginTransaction()
        transaction.remove(fragment)
        transaction.commit()
        binding!!.pdfAppBar.setUnderlingShadowTransparency(true)
        binding!!.childContainer.visibility = View.GONE
    }
}
