/*
 * Shows a grid of page thumbnails and reports taps and back presses to the host. The host sets the
 * public fields, usually through configure, which touches the binding and so needs the view to
 * exist; onViewCreated builds the adapter again if the loader and cache were already set.
 * startLoadingPages shows a progress view, waits briefly, fills pageNumbers with 0 to pageCount -
 * 1, hands it to the adapter and scrolls to the current page. The binding is kept only between
 * onCreateView and onDestroyView.
 */
package app.thumbnails

import com.github.barteksc.pdfviewer.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.ThumbnailsBinding
import app.display.screenWidth
import app.imageloading.GlideImageLoader
import app.progress.PageSize
import kotlinx.coroutines.delay
import pdf.thumbnail.ThumbnailCache

internal class ThumbnailsFragment : Fragment() {

    private var binding: ThumbnailsBinding? = null

    private var adapter: BoxedFullSection? = null

    private var layoutManager: GridLayoutManager? = null

    var pageTextColor: Int? = null

    var progressColor: Int? = null

    var pageCount = 0

    var currentPage = 0

    var coverWidth = 0

    var coverHeight = 0

    var highlightCurrent = false

    var imageLoader: GlideImageLoader? = null

    var thumbnailsProvider: ThumbnailCache? = null

    var onThumbnailItemClick: ((Int) -> Unit)? = null

    var onBackPressed: (() -> Unit)? = null

    var items: List<PageSize> = emptyList()

    /**
     * The same list object is passed to the adapter as its pages and, once refilled, to setItems.
     */
    val pageNumbers = mutableListOf<Int>()

    private fun setUpAdapter(imageLoader: GlideImageLoader, thumbnailsProvider: ThumbnailCache) {
        val newAdapter = BoxedFullSection(
            pages = pageNumbers,
            pageTextColor = pageTextColor,
            currentPage = currentPage,
            imageLoader = imageLoader,
            thumbnailsProvider = thumbnailsProvider,
            coverWidth = coverWidth,
            coverHeight = coverHeight,
            items = items,
            highlightCurrent = highlightCurrent
        ).apply {
            // Clicks go through onItemClick, so a callback assigned after the adapter is built is
            // still used.
            setOnItemClickListener(::onItemClick)
        }
        requireBinding().recyclerView.adapter = newAdapter
        adapter = newAdapter
    }

    private fun onItemClick(page: Int) {
        onThumbnailItemClick?.invoke(page)
    }

    private fun setProgressVisible(visible: Boolean) {
        requireBinding().progressView.isVisible = visible
    }

    /**
     * Throws before onCreateView or after onDestroyView; configure and the loading coroutine
     * depend on the view existing.
     */
    private fun requireBinding(): ThumbnailsBinding {
        return binding!!
    }

    /**
     * Example: 1080 px screen, 32 px grid padding, 120 px item width, 8 px item padding gives
     * (1080 - 32) / (120 + 16) = 1048 / 136 = 7 columns, the remainder dropped.
     */
    private fun calculateColumnCount(): Int {
        val padding = resources.getDimensionPixelSize(R.dimen.thumbnails_grid_padding)
        val width = requireActivity().screenWidth() - padding
        val itemPadding = resources.getDimensionPixelSize(R.dimen.thumbnails_item_padding) * 2
        return width / (resources.getDimensionPixelSize(R.dimen.thumbnails_item_width) + itemPadding)
    }

    private fun startLoadingPages() {
        // launchWhenStarted suspends the block while the fragment is below STARTED, so the list
        // fills only once it is started.
        lifecycleScope.launchWhenStarted {
            setProgressVisible(true)
            delay(250)
            pageNumbers.clear()
            // For pageCount 3 this yields 0, 1, 2; pageCount 0 leaves the list empty.
            repeat(pageCount) {
                pageNumbers += it
            }
            adapter?.setItems(pageNumbers)
            requireBinding().recyclerView.scrollToPosition(currentPage)
            setProgressVisible(false)
        }
    }

    fun configure(
        pageTextColor: Int?,
        progressColor: Int?,
        coverWidth: Int,
        coverHeight: Int,
        pageCount: Int,
        currentPage: Int,
        imageLoader: GlideImageLoader,
        thumbnailsProvider: ThumbnailCache,
        onThumbnailItemClick: ((Int) -> Unit)?,
        onBackPressed: (() -> Unit)?
    ) {
        this.pageTextColor = pageTextColor
        this.progressColor = progressColor
        this.coverWidth = coverWidth
        this.coverHeight = coverHeight
        this.pageCount = pageCount
        this.currentPage = currentPage
        this.imageLoader = imageLoader
        this.thumbnailsProvider = thumbnailsProvider
        this.onThumbnailItemClick = onThumbnailItemClick
        this.onBackPressed = onBackPressed
        // Colors the progress view at once; onViewCreated repeats this for a view created after
        // configure.
        progressColor?.let {
            requireBinding().progressView.setIndicatorColor(it)
        }
        setUpAdapter(imageLoader, thumbnailsProvider)
        startLoadingPages()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ThumbnailsBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            onBackPressed?.invoke()
        }
        layoutManager = GridLayoutManager(context, calculateColumnCount())
        progressColor?.let {
            requireBinding().progressView.setIndicatorColor(it)
        }
        requireBinding().recyclerView.layoutManager = layoutManager
        val imageLoader = imageLoader
        val thumbnailsProvider = thumbnailsProvider
        // If configure has not run yet, the grid stays empty until it does.
        if (imageLoader != null && thumbnailsProvider != null) {
            setUpAdapter(imageLoader, thumbnailsProvider)
            startLoadingPages()
        }
    }
}
