/*
 * Shows PDF search results in a RecyclerView: results for the current page under one header, then
 * every result under a second header, or a message view when there is nothing to list. Callers
 * supply strings, label color, callbacks, thumbnail cache and image loader either through the
 * setters before the view is created or through configure afterwards. onViewCreated builds the
 * adapter only when both the thumbnail provider and the image loader are set, then renders the
 * stored items. The content container is resized whenever keyboard visibility changes, and back
 * presses are forwarded to the onBackPressed callback.
 */
package pdf.search

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.imageloading.GlideImageLoader
import app.keyboard.KeyboardVisibilityListener
import app.keyboard.addKeyboardListener
import app.keyboard.removeKeyboardListener
import app.pdf.fragment.PdfStrings
import app.ui.getDrawableOrThrow
import com.github.barteksc.pdfviewer.R
import com.github.barteksc.pdfviewer.getFragmentString
import databinding.SearchFragmentBinding
import pdf.thumbnail.ThumbnailCache

class SearchFragment2 : Fragment() {

    /**
     * Default strings stay in use until setStringsConfig or configure replaces them.
     */
    private var stringsConfig = PdfStrings()
    private var pageLabelColor: Int? = null
    /**
     * Selects which page's results form the first section on the render done by onViewCreated or
     * configure.
     */
    private var initialPage: Int = 0
    private var onBackPressed: (() -> Unit)? = null
    private var onSearchItemClick: ((SearchResultItem) -> Unit)? = null
    private var thumbnailsProvider: ThumbnailCache? = null
    private var imageLoader: GlideImageLoader? = null

    /**
     * Rendered only in onViewCreated, so setItems alone does not refresh a list that is already
     * shown.
     */
    private var items: List<SearchResultItem>? = null
    /**
     * Non-null only between onCreateView and onDestroyView, and every binding!! below depends on
     * that window.
     */
    private var binding: SearchFragmentBinding? = null
    /**
     * Kept so that onDestroyView can unregister the same listener.
     */
    private var keyboardHandle: KeyboardVisibilityListener? = null

    /**
     * Stays null until both the thumbnail provider and the image loader are available; the
     * adapter?. calls then do nothing, but the message view still toggles.
     */
    private var adapter: PdfSearchAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    // region initialization
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SearchFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering matters because a later keyboard event would reach onKeyboardStateChanged,
        // which dereferences binding after it has been cleared.
        keyboardHandle?.let { handle -> activity?.removeKeyboardListener(handle) }
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        keyboardHandle = activity?.addKeyboardListener { isKeyboardShown, windowRect ->
            onKeyboardStateChanged(isKeyboardShown, windowRect)
        }

        // The callback is bound to this fragment's lifecycle, so the dispatcher drops it when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            onBackPressed?.invoke()
        }
        // Both are required; if either is missing, no adapter is attached and updateResults only
        // switches the message view.
        thumbnailsProvider?.let { thumbnailsProvider ->
            imageLoader?.let { imageLoader ->
                setupAdapter(thumbnailsProvider, imageLoader)
            }
        }
        layoutManager = LinearLayoutManager(context)
        binding!!.searchRecyclerView.layoutManager = layoutManager
        val decoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        decoration.setDrawable(requireContext().getDrawableOrThrow(R.drawable.divider))
        binding!!.searchRecyclerView.addItemDecoration(decoration)

        // With no stored items, nothing is rendered and both views keep their layout defaults.
        items?.let { pdfData -> updateResults(initialPage, pdfData) }
    }

    private fun getPageHeaderTitle(page: Int): String = getFragmentString(stringsConfig.nightMode, page)

    private fun setupAdapter(thumbnailsProvider: ThumbnailCache, imageLoader: GlideImageLoader) {

        // The page number string is built without a page argument, unlike the per-page header
        // title.
        adapter = PdfSearchAdapter(
            libraries = emptyList(),
            pageLabelColor = pageLabelColor,
            thumbnailsProvider = thumbnailsProvider,
            imageLoader = imageLoader,
            pageNumberString = getFragmentString(stringsConfig.nightMode),
        )
        adapter?.setOnItemClickListener { pdfSearchDataItem -> onItemClick(pdfSearchDataItem) }
        binding!!.searchRecyclerView.adapter = adapter
    }

    // endregion

    // region body

    // While the keyboard is shown, the container only fills the window area below the fragment's top edge
    private fun onKeyboardStateChanged(isKeyboardShown: Boolean, windowRect: Rect) {
        // Ignores keyboard events once the fragment is detached or being removed.
        if (isAdded && !isRemoving) {
            val rootViewVisibleBounds = Rect()
            view?.getGlobalVisibleRect(rootViewVisibleBounds)
            // This is the distance from the window top to the fragment's top. For example, with a
            // window top of 0, a window height of 1200 and a view top of 150, the container height
            // becomes 1050 while the keyboard is shown; once it is hidden, the container takes the
            // view's visible height.
            val menuBarHeight = rootViewVisibleBounds.top - windowRect.top
            val desiredHeight = if (isKeyboardShown) {
                windowRect.height() - menuBarHeight
            } else {
                rootViewVisibleBounds.height()
            }
            binding!!.contentContainer.run {
                layoutParams.width = windowRect.width()
                layoutParams.height = desiredHeight
                // Reassigning the params applies the mutated width and height; changing the fields
                // alone is not picked up by the view.
                layoutParams = layoutParams
                invalidate()
                requestLayout()
            }
        }
    }

    private fun showNoResultsMessage(emptyViewsVisible: Boolean) {
        toggleMessageVisibility(emptyViewsVisible)
        // The text is set only when the message is shown, so hiding it keeps the previous text.
        if (emptyViewsVisible) binding!!.messageView.text = getFragmentString(stringsConfig.errorMessage)
    }

    private fun toggleMessageVisibility(emptyViewsVisible: Boolean) {
        binding!!.messageView.visibility = if (emptyViewsVisible) View.VISIBLE else View.GONE
        binding!!.searchRecyclerView.visibility = if (emptyViewsVisible) View.GONE else View.VISIBLE
    }

    // region public methods
    fun setStringsConfig(stringsConfig: PdfStrings) {
        this.stringsConfig = stringsConfig
    }

    fun getOnBackPressed(): (() -> Unit)? = onBackPressed

    fun setOnBackPressed(onBackPressed: (() -> Unit)?) {
        this.onBackPressed = onBackPressed
    }

    fun setPageLabelColor(pageLabelColor: Int?) {
        this.pageLabelColor = pageLabelColor
    }

    fun setInitialPage(initialPage: Int) {
        this.initialPage = initialPage
    }

    fun setItems(items: List<SearchResultItem>?) {
        this.items = items
    }

    fun setOnSearchItemClick(onSearchItemClick: ((SearchResultItem) -> Unit)?) {
        this.onSearchItemClick = onSearchItemClick
    }

    fun setThumbnailsProvider(thumbnailsProvider: ThumbnailCache?) {
        this.thumbnailsProvider = thumbnailsProvider
    }

    fun setImageLoader(imageLoader: GlideImageLoader?) {
        this.imageLoader = imageLoader
    }

    /**
     * Calls setupAdapter, which uses binding!!, so configure must be called after onCreateView.
     * Each call replaces the adapter.
     */
    fun configure(
        stringsConfig: PdfStrings,
        pageLabelColor: Int?,
        initialPage: Int,
        initialData: List<SearchResultItem>,
        onSearchItemClick: (SearchResultItem) -> Unit,
        thumbnailsProvider: ThumbnailCache,
        imageLoader: GlideImageLoader,
        onBackPressed: () -> Unit,
    ) {
        this.stringsConfig = stringsConfig
        this.pageLabelColor = pageLabelColor
        this.initialPage = initialPage
        this.items = initialData
        this.onSearchItemClick = onSearchItemClick
        this.thumbnailsProvider = thumbnailsProvider
        this.imageLoader = imageLoader
        this.onBackPressed = onBackPressed

        setupAdapter(thumbnailsProvider, imageLoader)
        updateResults(initialPage, allPagesResults = initialData)
    }

    fun updateResults(currentPage: Int, allPagesResults: List<SearchResultItem>) {
        // Example with A(page 3, index 5), B(page 1, index 2), C(page 3, index 1) and currentPage
        // 3: the list becomes [page 3 header, C, A, share header, C, B, A]. Results on the current
        // page therefore appear twice.
        val currentPageResults = allPagesResults
            .filter { item -> item.page == currentPage }
            .sortedWith(SearchItemComparator())

        // Covers every result, including those already listed for the current page.
        val pageNavigationResults = allPagesResults.sortedWith(SearchItemComparator())

        val pdfSearchResults: MutableList<SearchListItem> = mutableListOf()
        if (currentPageResults.isNotEmpty()) {
            pdfSearchResults.add(PdfSearchHeaderItem(getPageHeaderTitle(currentPage)))
            pdfSearchResults.addAll(currentPageResults)
        }
        if (allPagesResults.isNotEmpty()) {
            pdfSearchResults.add(PdfSearchHeaderItem(getFragmentString(stringsConfig.share)))
            pdfSearchResults.addAll(pageNavigationResults)
        }
        adapter?.replaceItems(pdfSearchResults)

        // The list is empty only when allPagesResults is empty, because any current-page result
        // also fills the second section.
        showNoResultsMessage(pdfSearchResults.isEmpty())
    }

    /**
     * Same as clearResults, except that it shows the errorMessage string instead of the bookmarks
     * string.
     */
    fun resetResults() {
        adapter?.replaceItems(emptyList())
        showNoResultsMessage(emptyViewsVisible = true)
    }

    /**
     * Hides the list without touching the adapter's items, so a later toggle shows the old results
     * again.
     */
    fun showQueryMessage(text: String) {
        toggleMessageVisibility(emptyViewsVisible = true)
        binding!!.messageView.text = getFragmentString(stringsConfig.lastPage, text)
    }

    fun clearResults() {
        adapter?.replaceItems(emptyList())
        showSearchPrompt(storedSearchVisible = true)
    }

    private fun showSearchPrompt(storedSearchVisible: Boolean) {
        toggleMessageVisibility(storedSearchVisible)
        if (storedSearchVisible) binding!!.messageView.text = getFragmentString(stringsConfig.bookmarks)
    }

    // endregion

    private fun onItemClick(pdfSearchDataItem: SearchResultItem) {
        // Does nothing when no click callback has been set.
        onSearchItemClick?.invoke(pdfSearchDataItem)
    }
}
