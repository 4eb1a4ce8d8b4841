/*
 * Hosts a child PdfViewerFragment in the fragment container and serves as the view for a
 * PdfViewerPresenter, which is built from navigation arguments that are read lazily. The presenter
 * sends DocumentViewOptions through applyOptions. That method builds a PdfConfig and then either
 * rewires a viewer that is already loaded or replaces it with a new one. Reader events from the
 * child, such as open, close, page scrolls and bookmark page jumps, go back to the presenter.
 * While a document loads, a cover image covers a transparent container, and hideToolbar fades the
 * cover out and the container in. Snackbars share one field, so back press can dismiss the current
 * one, and the window's secure flag is cleared while resumed and set again on pause.
 */
package com.fenrivex.presentation.pdfplayer.pdfium

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator

import androidx.navigation.fragment.findNavController

import app.animation.BackgroundAnimator
import app.base.BaseAppBarFragment
import app.bookmarks.NavigationCallback
import app.bookmarks.PageNavigator
import app.databinding.ContainerBinding
import app.display.decrement
import app.display.increment
import app.image.ImageLoader
import app.model.LastPageItem
import app.model.isInvalid
import app.pdf.fragment.PdfConfig
import app.pdf.fragment.PdfViewerFragment
import app.pdf.fragment.toBundle
import pdf.source.LinearizedDocumentSource
import app.pdfviewer.ui.ScrollDirection
import app.pdfviewer.ui.ScrollMode
import security.KeyStoreHelper
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.clearSecureFlag
import app.util.getColorCompat
import app.util.getIntOrDefault
import app.util.setSecureFlag
import app.util.showSnackbar

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.model.common.data.SearchItem
import com.fenrivex.model.common.data.mapToLastPageItem
import com.fenrivex.presentation.magazine.MagazineFragment

import pdfviewer.DelayDefaults
import pdfviewer.DocumentViewOptions
import pdfviewer.PdfViewerPresenter
import pdfviewer.ReaderView

/**
 * Plays two roles: it is the presenter's ReaderView, so view commands arrive here, and it is the
 * child viewer's listener, so reader events arrive here too and are relayed to the presenter.
 */
class PdfiumPlayerFragment : BaseAppBarFragment<ReaderView, PdfViewerPresenter>(), ReaderView,
    PdfViewerFragment.PdfViewerListener {

    companion object {

        /**
         * Argument keys shared by the two builders below and the lazy readers further down; a key
         * changed in one place must change in both.
         */
        private const val DOCUMENT_ID = "documentId"
        private const val DOCUMENT_TITLE = "documentTitle"
        private const val DOCUMENT_COVER = "documentCover"
        private const val DOCUMENT_URL = "documentUrl"
        private const val DOCUMENT_FILE_SIZE = "documentFileSize"
        private const val INITIAL_PAGE = "initialPage"
        private const val PUBLICATION_ISSUE_TITLE = "publicationIssueTitle"
        private const val COVER_WIDTH = "coverWidth"
        private const val COVER_HEIGHT = "coverHeight"
        private const val INITIAL_SEARCH_TERM = "initialSearchTerm"

        /**
         * Stores the page only when it is non-null, so initialPageLazy yields null when no page is
         * given. No search term is written, so the reader falls back to an empty term.
         */
        fun createArgs(
            documentId: String,
            documentTitle: String,
            publicationIssueTitle: String,
            documentCover: String,
            documentFileSize: Long,
            documentUrl: String,
            initialPage: Int?,
            coverWidth: Int,
            coverHeight: Int,
        ): Bundle {
            return Bundle().apply {
                putString(DOCUMENT_ID, documentId)
                putString(DOCUMENT_TITLE, documentTitle)
                putString(PUBLICATION_ISSUE_TITLE, publicationIssueTitle)
                putString(DOCUMENT_COVER, documentCover)
                putString(DOCUMENT_URL, documentUrl)
                putLong(DOCUMENT_FILE_SIZE, documentFileSize)
                if (initialPage != null) {
                    putInt(INITIAL_PAGE, initialPage)
                }
                putInt(COVER_WIDTH, coverWidth)
                putInt(COVER_HEIGHT, coverHeight)
            }
        }

        /**
         * Unlike createArgs, this always writes both the search term and its page, so the
         * presenter receives a starting page together with the term.
         */
        fun createArgsWithSearch(
            documentId: String,
            documentTitle: String,
            publicationIssueTitle: String,
            documentCover: String,
            documentFileSize: Long,
            documentUrl: String,
            coverWidth: Int,
            coverHeight: Int,
            searchTerm: String,
            searchPage: Int,
        ): Bundle {
            return Bundle().apply {
                putString(DOCUMENT_ID, documentId)
                putString(DOCUMENT_TITLE, documentTitle)
                putString(PUBLICATION_ISSUE_TITLE, publicationIssueTitle)
                putString(DOCUMENT_COVER, documentCover)
                putString(DOCUMENT_URL, documentUrl)
                putLong(DOCUMENT_FILE_SIZE, documentFileSize)
                putInt(COVER_WIDTH, coverWidth)
                putInt(COVER_HEIGHT, coverHeight)
                putString(INITIAL_SEARCH_TERM, searchTerm)
                putInt(INITIAL_PAGE, searchPage)
            }
        }
    }

    /**
     * These getters read through Lazy fields, so each argument is parsed once on first access; the
     * first access, in createPresenter, must come after the arguments are attached.
     */
    private val documentId: String
        get() = documentIdLazy.value

    private val documentTitle: String
        get() = documentTitleLazy.value

    private val publicationIssueTitle: String
        get() = publicationIssueTitleLazy.value

    private val documentCover: String
        get() = documentCoverLazy.value

    private val documentUrl: String
        get() = documentUrlLazy.value

    private val documentFileSize: Long
        get() = documentFileSizeLazy.value

    private val initialPage: Int?
        get() = initialPageLazy.value

    private val coverWidth: Int
        get() = coverWidthLazy.value

    private val coverHeight: Int
        get() = coverHeightLazy.value

    private val initialSearchTerm: String
        get() = initialSearchTermLazy.value

    private val imageLoader: ImageLoader
        get() = imageLoaderLazy.value

    /**
     * checkNotNull throws IllegalStateException with the given message if the arguments or this
     * key are missing. The same pattern is used for the other required strings.
     */
    private val documentIdLazy: Lazy<String> = lazy {
        checkNotNull(arguments?.getString(DOCUMENT_ID)) {
            "PdfTronPlayerActivity must be called with document id"
        }
    }

    private val documentTitleLazy: Lazy<String> = lazy {
        checkNotNull(arguments?.getString(DOCUMENT_TITLE)) {
            "PdfTronPlayerActivity must be called with document title"
        }
    }

    private val publicationIssueTitleLazy: Lazy<String> = lazy {
        checkNotNull(arguments?.getString(PUBLICATION_ISSUE_TITLE)) {
            "PdfTronPlayerActivity must be called with publication issue title"
        }
    }

    private val documentCoverLazy: Lazy<String> = lazy {
        checkNotNull(arguments?.getString(DOCUMENT_COVER)) {
            "PdfTronPlayerActivity must be called with document cover url"
        }
    }

    private val documentUrlLazy: Lazy<String> = lazy {
        checkNotNull(arguments?.getString(DOCUMENT_URL)) {
            "PdfTronPlayerActivity must be called with document url"
        }
    }

    /**
     * getLong is given a 0L default, so a missing size reads as 0 whenever arguments exist; the
     * check only trips when arguments are null.
     */
    private val documentFileSizeLazy: Lazy<Long> = lazy {
        checkNotNull(arguments?.getLong(DOCUMENT_FILE_SIZE, 0L)) {
            "PdfTronPlayerActivity must be called with document file size"
        }
    }

    /**
     * Asks for null as the default, so a bundle made by createArgs without a page gives a null
     * initial page.
     */
    private val initialPageLazy: Lazy<Int?> = lazy {
        arguments?.getIntOrDefault(INITIAL_PAGE, null)
    }

    /**
     * getInt returns 0 for a missing key, so an absent cover size reads as 0 rather than failing.
     */
    private val coverWidthLazy: Lazy<Int> = lazy {
        checkNotNull(arguments?.getInt(COVER_WIDTH)) {
            "PdfTronPlayerActivity must be called with document cover width"
        }
    }

    private val coverHeightLazy: Lazy<Int> = lazy {
        checkNotNull(arguments?.getInt(COVER_HEIGHT)) {
            "PdfTronPlayerActivity must be called with document cover height"
        }
    }

    /**
     * Optional; falls back to an empty term when the key is absent.
     */
    private val initialSearchTermLazy: Lazy<String> = lazy {
        arguments?.getString(INITIAL_SEARCH_TERM) ?: ""
    }

    /**
     * The provider object is itself the initializer function, so the loader is taken from the app
     * container on first use only.
     */
    private val imageLoaderLazy: Lazy<ImageLoader> = lazy(PdfiumPlayerServiceProvider)

    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding throws if it is used
     * outside that window.
     */
    private var binding: ContainerBinding? = null
    private val requireBinding get() = binding!!
    /**
     * Given to the child viewer: a page jump from it becomes a bookmark added by the presenter,
     * and goBack shows the no-connectivity snackbar.
     */
    private val pageListener = object : PageNavigator {
        override fun goToPage(page: Int) {
            presenter.addBookmark(page)
        }

        override fun goBack() {
            showNoConnectivitySnackbar()
        }
    }
    /**
     * Answers the child viewer's questions live, asking the presenter on every call.
     */
    private val navigationCallback: NavigationCallback = object : NavigationCallback{
        override fun isConnected(): Boolean = presenter.isConnected()

        override fun hasAccessToDocument(): Boolean = presenter.hasAccessToDocument()
    }
    /**
     * Kept so onDestroyView can cancel them. Each is reset to null on end or cancel, which lets
     * hideToolbar tell whether a fade-out is still running.
     */
    private var fadeInAnimator: ViewPropertyAnimator? = null
    private var fadeOutAnimator: ViewPropertyAnimator? = null
    private var backgroundAnimator: BackgroundAnimator? = null
    /**
     * Holds only the latest snackbar; each new one overwrites it, so onBackPressed dismisses only
     * that one.
     */
    private var snackbar: Snackbar? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = ContainerBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    /**
     * Keeps the container invisible and fades the cover to 0 over the short delay. On end it
     * starts the container fade-in over the long delay, hides the cover and restores its alpha so
     * a later showCover shows it opaque. On cancel it does the same restore but sets the container
     * straight to 1 with no fade.
     */
    private fun startFadeOut() {
        val iconImage = requireBinding.magazineCoverView ?: return
        requireBinding.fragmentContainer.alpha = 0f
        fadeOutAnimator = iconImage
            .animate()
            .alpha(0f)
            .setDuration(DelayDefaults.shortDelay)
            .setInterpolator(AccelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    fadeOutAnimator = null
                    fadeInBackground(DelayDefaults.longDelay)
                    requireBinding.magazineCoverView?.visibility = View.GONE
                    requireBinding.magazineCoverView?.alpha = 1f
                }

                override fun onAnimationCancel(animation: Animator) {
                    fadeOutAnimator = null
                    requireBinding.magazineCoverView?.visibility = View.GONE
                    requireBinding.magazineCoverView?.alpha = 1f
                    requireBinding.fragmentContainer?.alpha = 1f
                }
            })
    }

    /**
     * The background animator is built without auto start; showLoadingError starts it and
     * closeView stops it.
     */
    private fun initLoadingOverlay() {
        requireBinding.titleText.text = appNavigator.getString(
            TranslationNames.getTranslationName(
                StringKey.pdf_player_loading_button))
        backgroundAnimator = BackgroundAnimator.Builder(requireContext(),
            requireBinding.loadingOverlayLayout,
            requireBinding.animatedBackgroundBottomView,
            requireBinding.animatedBackgroundTopView)
            .setAutoStart(false)
            .build()
    }

    private fun initPresenter() {
        appBar.visibility = View.GONE
        bottomBar.hide()
    }

    /**
     * Hides the bars first, then prepares the loading overlay so it is ready before the presenter
     * calls showLoadingError.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        initPresenter()
        initLoadingOverlay()
    }

    /**
     * Reads every lazy argument here, so missing required arguments fail at presenter creation;
     * initialPage may pass through as null.
     */
    override fun createPresenter(): PdfViewerPresenter = PdfViewerPresenter(documentId,
        publicationIssueTitle,
        documentUrl,
        documentCover,
        coverWidth,
        coverHeight,
        documentFileSize,
        initialSearchTerm,
        initialPage)

    override fun onReaderOpened() {
        presenter.onReaderOpened()
    }

    /**
     * initPage passes through decrement here, while onPageScrolled passes viewer indices through
     * increment; the page numbering is converted at this boundary in both directions. A
     * KeyStoreHelper is made on each call to supply the source's secret key.
     */
    override fun applyOptions(options: DocumentViewOptions) {
        val config = PdfConfig(
            title = documentTitle,
            source = LinearizedDocumentSource(url =
                options.url,
                detailsUrl = options.detailsUrl,
                headers = options.headers,
                output = options.output,
                password = options.password,
                secretKey = KeyStoreHelper(requireContext()).getSecretKey()),
            pageIndex = options.initPage.decrement(),
            initialSearchTerm = options.initialSearchTerm,
            pageScrollMode = options.pageScrollMode,
            pageScrollDirection = options.pageScrollDirection,
            null,
            coverWidth = options.coverWidth,
            coverHeight = options.coverHeight,
            lastPageFeature = options.lastPageFeature,
            false,
            false,
            false,
            bookmarksFeature = options.bookmarksFeature,
            true,
            true,
            true,
            true,
            false,
            true,
            null,
            linkHighlightConfig = options.linkHighlightConfig)

        // In the reuse branch only the callbacks are rewired; the new config is built but not
        // applied to the existing viewer.
        val fragment = childFragmentManager.findFragmentById(R.id.fragmentContainer)

        // Reuse the existing player unless it failed to load
        if (fragment is PdfViewerFragment && !fragment.isLoadFailed) {
            configurePlayerFragment(fragment)
        } else {
            showPlayerFragment(config)
        }
    }

    /**
     * commit schedules the replace rather than running it at once, so findPlayerFragment can still
     * return the old fragment or null until the transaction executes.
     */
    private fun showPlayerFragment(config: PdfConfig) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.setReorderingAllowed(true)

        val fragment = PdfViewerFragment().apply {
            arguments = config.toBundle()
        }.apply {
            // These hooks are set on the instance, not through arguments, so a recreated child
            // loses them; configurePlayerFragment restores the same four hooks.
            setBookmarksManager(presenter.getBookmarksManager())
            setListener(this@PdfiumPlayerFragment)
            setPageNavigator(pageListener)
            setNavigationCallback(navigationCallback)
        }

        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }

    /**
     * Returns null when no child is attached or the container holds another fragment type; callers
     * use safe calls, so they quietly do nothing then.
     */
    private fun findPlayerFragment(): PdfViewerFragment? =
        childFragmentManager.findFragmentById(R.id.fragmentContainer) as? PdfViewerFragment

    /**
     * Must set the same four hooks as showPlayerFragment; keep the two lists in step.
     */
    private fun configurePlayerFragment(fragment: PdfViewerFragment) {
        fragment.apply {
            setListener(this@PdfiumPlayerFragment)
            setBookmarksManager(presenter.getBookmarksManager())
            setPageNavigator(pageListener)
            setNavigationCallback(navigationCallback)
        }
    }

    /**
     * On cancel the alpha is forced to 1, so content never stays half transparent.
     */
    private fun fadeInBackground(duration: Long) {
        val container = requireBinding.fragmentContainer ?: return
        fadeInAnimator = container
            .animate()
            .alpha(1f)
            .setDuration(duration)
            .setInterpolator(AccelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    fadeInAnimator = null
                }

                override fun onAnimationCancel(animation: Animator) {
                    fadeInAnimator = null
                    requireBinding.fragmentContainer?.alpha = 1f
                }
            })
    }

    /**
     * Skipped when no viewer is attached, because the presenter needs the current page along with
     * the new setting; setScrollMode follows the same rule.
     */
    override fun setScrollDirection(scrollDirection: ScrollDirection) {
        getCurrentPage()?.let {
            presenter.setScrollDirection(scrollDirection, it)
        }
    }

    override fun setScrollMode(scrollMode: ScrollMode) {
        getCurrentPage()?.let {
            presenter.setScrollMode(scrollMode, it)
        }
    }

    /**
     * Relays toolbar visibility to the child viewer's overlay; nothing happens when no viewer is
     * attached.
     */
    override fun setToolbarVisible(show: Boolean) {
        findPlayerFragment()?.setPdfViewOverlayVisible(show)
    }

    override fun openSearchResult(documentId: String, groupName: String) {
        presenter.openSearchResult(documentId, groupName)
    }

    /**
     * The viewer's current page number, or null before the child viewer is attached.
     */
    fun getCurrentPage(): Int? = findPlayerFragment()?.currentPageNumber

    /**
     * Results are converted to LastPageItems before they reach the viewer; nothing happens when no
     * viewer is attached.
     */
    override fun showSearchResults(data: List<SearchItem>) {
        findPlayerFragment()?.setPageItems(mapToLastPageItems(data))
    }

    /**
     * Maps every result and drops those marked invalid; an empty list yields an empty list.
     */
    private fun mapToLastPageItems(items: List<SearchItem>): List<LastPageItem> =
        items.map { it.mapToLastPageItem() }.filterNot { it.isInvalid }

    /**
     * Guarded so navigate runs only while this screen is the current destination; the action is
     * not defined from other destinations.
     */
    override fun openMagazine(magazineId: String, groupName: String) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_pdf_to_magazine,
                MagazineFragment.newArguments(magazineId, groupName)
            )
        }
    }

    /**
     * Any dismissal triggers presenter.showPendingError. That includes being replaced by the next
     * snackbar or being dismissed in onBackPressed.
     */
    fun showNoConnectivitySnackbar() {
        // The new snackbar replaces the field, so a snackbar shown earlier is no longer reachable
        // from onBackPressed.
        snackbar = Snackbar.make(requireBinding.fragmentContainer!!,
            appNavigator.getString(TranslationNames.getTranslationName(
                StringKey.error_no_connectivity_toast_title)),
            Snackbar.LENGTH_LONG)
            .addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                    presenter.showPendingError()
                }
            })
        snackbar?.showSnackbar(isCentered = false)
    }

    /**
     * Stays until its reload action is used or it is dismissed. It has no dismissal callback, so
     * unlike the connectivity snackbar it does not trigger showPendingError.
     */
    override fun refreshPages() {
        snackbar = Snackbar.make(requireBinding.fragmentContainer!!,
            appNavigator.getString(TranslationNames.getTranslationName(
                StringKey.pdf_player_error_file_loading)),
            Snackbar.LENGTH_INDEFINITE)
            .setActionTextColor(requireContext().getColorCompat(R.color.primary_500))
            .setAction(appNavigator.getString(TranslationNames.getTranslationName(
                StringKey.pdf_player_error_file_loading_button))) {
                presenter.reload()
            }
        snackbar?.show()
    }

    /**
     * Any open snackbar is dismissed on back.
     */
    override fun onBackPressed(): Boolean {
        // Dismissing the connectivity snackbar here runs its callback before the back press goes
        // to the base class.
        snackbar?.dismiss()
        return super.onBackPressed()
    }

    /**
     * Shows an indefinite snackbar with the cache memory error text and a retry action that
     * reloads through the presenter.
     */
    override fun showProgress() {
        snackbar = Snackbar.make(requireBinding.fragmentContainer!!,
            appNavigator.getString(TranslationNames.getTranslationName(
                StringKey.error_insufficient_cache_memory)),
            Snackbar.LENGTH_INDEFINITE)
            .setActionTextColor(requireContext().getColorCompat(R.color.primary_500))
            .setAction(appNavigator.getString(TranslationNames.getTranslationName(
                StringKey.error_retry_button))) {
                presenter.reload()
            }
        snackbar?.show()
    }

    /**
     * Resets the child viewer. onReaderClosed also calls this before it notifies the presenter.
     */
    override fun hideProgress() {
        findPlayerFragment()?.resetViewer()
    }

    override fun dismissDialog() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_pdf_to_dialog)
        }
    }

    /**
     * Shows the overlay and then starts its animation; closeView does the reverse, stopping the
     * animation before hiding the overlay.
     */
    override fun showLoadingError() {
        requireBinding.loadingOverlayLayout.visibility = View.VISIBLE
        backgroundAnimator?.start()
    }

    override fun closeView() {
        backgroundAnimator?.stop()
        requireBinding.loadingOverlayLayout.visibility = View.GONE
    }

    /**
     * Asks the child viewer to refresh its PDF view; reloadDocument below likewise only refreshes
     * the viewer's bookmarks.
     */
    override fun showErrorMessage() {
        findPlayerFragment()?.refreshPdfView()
    }

    override fun reloadDocument() {
        findPlayerFragment()?.refreshBookmarks()
    }

    /**
     * Makes the container transparent under a visible cover; hideToolbar later fades the cover
     * out. The cover is loaded with gray_50 as the placeholder color and a scale of 1f.
     */
    override fun showCover(coverUrl: String) {
        requireBinding.fragmentContainer.alpha = 0f
        requireBinding.magazineCoverView.visibility = View.VISIBLE
        imageLoader.loadImageScaled(coverUrl,
            requireBinding.magazineCoverView,
            R.color.gray_50, 1f)
    }

    /**
     * Clears the secure flag before the base resume and then shows the screenshot disabler view,
     * with invalidate to force a redraw. onPause reverses this after the base pause.
     */
    override fun onResume() {
        activity?.window?.clearSecureFlag()
        super.onResume()
        requireBinding.screenshotDisablerView.visibility = View.VISIBLE
        requireBinding.screenshotDisablerView.invalidate()
    }

    override fun onPause() {
        super.onPause()
        requireBinding.screenshotDisablerView.visibility = View.GONE
        activity?.window?.setSecureFlag()
    }

    override fun showRegistration() {
        // no-op
    }

    /**
     * The animators' cancel listeners use requireBinding, so they are cancelled while the binding
     * still exists, before it is cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        fadeOutAnimator?.cancel()
        fadeInAnimator?.cancel()
        binding = null
    }

    /**
     * There are three cases. If the cover is visible and no fade-out is running, the fade starts.
     * If a fade-out is running, nothing happens and its listener finishes the work. If the cover
     * is hidden, the container becomes fully visible at once.
     */
    override fun hideToolbar() {
        val iconImage = requireBinding.magazineCoverView
        if (iconImage.visibility == View.VISIBLE && fadeOutAnimator == null) {
            startFadeOut()
        } else if (fadeOutAnimator == null) {
            requireBinding.fragmentContainer?.alpha = 1f
        }
    }

    /**
     * True only while the navigation controller's current destination is pdfViewerFragment; false
     * during or after a navigation away.
     */
    override fun isNavigationEnabled(): Boolean = findNavController().currentDestination?.id ==
            R.id.pdfViewerFragment

    /**
     * Resets the viewer first, then tells the presenter the reader has closed.
     */
    override fun onReaderClosed() {
        hideProgress()
        presenter.onReaderClosed()
    }

    /**
     * Sends the click through the activity's dispatcher, so it gets the same handling as a system
     * back press.
     */
    override fun onBackClicked() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Converts the viewer's page index with increment before it reaches the presenter.
     */
    override fun onPageScrolled(newPageIndex: Int, pageCount: Int) {
        presenter.onPageScrolled(newPageIndex.increment(), pageCount)
    }
}
