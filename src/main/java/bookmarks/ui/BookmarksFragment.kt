/*
 * Shows the bookmarked page numbers of a document as a list and lets the user toggle a bookmark on
 * the current page, remove one, or jump to one. onCreate starts collecting the view model's state,
 * and handleState sends each state to a UI helper that updates the list, the empty view, the
 * progress indicator and snackbars. onViewCreated installs an empty adapter, the layout manager
 * and the add-button tints, then asks the view model to load. The binding exists only between
 * onCreateView and onDestroyView, and configure and setAddButtonEnabled need both the binding and
 * the adapter, so they must run after onViewCreated.
 */
package bookmarks.ui

import com.github.barteksc.pdfviewer.R
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.getColorCompat
import com.github.barteksc.pdfviewer.A_2
import com.github.barteksc.pdfviewer.getFragmentString
import com.github.barteksc.pdfviewer.getString
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

class BookmarksFragment : Fragment() {

    /**
     * Repository handed to the view model factory below, so the view model is built around it.
     */
    private val viewerStore: app.bookmarks.BookmarksRepository = A_2.a.bookmarksRepository
    /**
     * The factory runs only on first access; later reads return the same fragment-scoped instance,
     * which survives configuration changes.
     */
    private val viewModel: app.bookmarks.BookmarksViewModel by viewModels {
        app.bookmarks.BookmarksViewModel.BookmarksViewModelFactory(viewerStore)
    }


    /**
     * Defaults used until configure replaces them; its fields are looked up as text whenever a
     * label or snackbar needs one.
     */
    var stringsConfig: app.pdf.fragment.PdfStrings = app.pdf.fragment.PdfStrings()
    /**
     * Page that the add button toggles.
     */
    var currentPage = 0
    private var _binding: databinding.BookmarksBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Null means the resource color is used instead.
     */
    var addIconColor: Int? = null
    var addIconBgColor: Int? = null
    var bookmarksActionsListener: app.bookmarks.PageNavigator? = null
    var bookmarksActionsDelegate: app.bookmarks.NavigationCallback? = null
    /**
     * Read only in onViewCreated, so it takes effect only if set before the view is created.
     */
    var viewerListener: app.bookmarks.BookmarksRemoteSource? = null
    var onBackPressed: (() -> Unit)? = null
    var onBookmarkClicked: ((Int) -> Unit)? = null


    /**
     * First assigned by setupBookmarks in onViewCreated; any earlier call to setAddButtonEnabled
     * throws because it is still uninitialized.
     */
    private lateinit var bookmarksAdapter: BoxedFullItemModel

    private lateinit var layoutManager: LinearLayoutManager

    private fun getDefaultIconTintList(context: Context) =
        createColorStateList(
            addIconColor ?: context.getColorCompat(
                R.color.bookmarks_add_icon
            ), context.getColorCompat(R.color.pdf_action_disabled)
        )

    /**
     * The first matching state wins: a view with state_enabled gets enabledColor, and the empty
     * set matches every other case, so a disabled view gets deactivatedColor.
     */
    private fun createColorStateList(enabledColor: Int, deactivatedColor: Int) = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf()
        ), intArrayOf(enabledColor, deactivatedColor)
    )

    private fun getDefaultBackgroundTintList(context: Context) =
        createColorStateList(
            addIconBgColor ?: context.getColorCompat(
                R.color.bookmarks_add_icon_background
            ), context.getColorCompat(R.color.bookmarks_add_icon_background_disabled)
        )

    /**
     * Builds a new adapter each call and drops the previous one along with its items.
     */
    private fun setupBookmarks(bookmarks: List<Int>) {
        bookmarksAdapter = BoxedFullItemModel(
            bookmarks,
            getFragmentString(stringsConfig.pageNumber)
        ).apply {
            // Selecting a row navigates, while removing goes through the view model, whose
            // resulting state updates the list.
            setItemListeners(::onBookmarkSelected, ::removeBookmark)
        }
        binding.bookmarksView.adapter = bookmarksAdapter
    }

    /**
     * Reloads items directly from viewModel.getBookmarks() instead of waiting for a state, and
     * recomputes the add button because the delegate may have changed.
     */
    fun configure(
        stringsConfig: app.pdf.fragment.PdfStrings,
        currentPage: Int,
        addIconColor: Int?,
        addIconBgColor: Int?,
        bookmarksActionsListener: app.bookmarks.PageNavigator? = null,
        bookmarksActionsDelegate: app.bookmarks.NavigationCallback? = null,
        onBookmarkClicked: ((Int) -> Unit)? = null,
        onBackPressed: (() -> Unit)? = null,
    ) {
        this.stringsConfig = stringsConfig
        this.currentPage = currentPage
        this.addIconColor = addIconColor
        this.addIconBgColor = addIconBgColor
        this.bookmarksActionsListener = bookmarksActionsListener
        this.bookmarksActionsDelegate = bookmarksActionsDelegate
        this.onBookmarkClicked = onBookmarkClicked
        this.onBackPressed = onBackPressed

        setupBookmarks(viewModel.getBookmarks())
        setAddButtonEnabled(canAddBookmark())

    }

    /**
     * Disabling the adapter as well keeps rows from being used while the add button is off, for
     * example during loading.
     */
    fun setAddButtonEnabled(enable: Boolean) {
        binding.addBookmarkButton.isEnabled = enable
        bookmarksAdapter.setEnabled(enable)
    }

    /**
     * With no delegate, adding is allowed; otherwise it follows the delegate's isConnected().
     */
    private fun canAddBookmark() = bookmarksActionsDelegate?.isConnected() ?: true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The remote source is set before loadBookmarks at the end of this method, so the load can
        // use it.
        viewerListener?.let {
            viewModel.setRemoteSource(it)
        }
        // Tied to the fragment's lifecycle, so it is removed when the fragment is destroyed; while
        // active it consumes the back press even if onBackPressed is null.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            onBackPressed?.invoke()
        }
        // The adapter must exist before setAddButtonEnabled below and before the first state
        // reaches handleState.
        setupBookmarks(emptyList())
        binding.emptyBookmarksView.text =
            requireContext().getString(stringsConfig.cancel)

        layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL, false
        )
        binding.bookmarksView.layoutManager = layoutManager

        binding.addBookmarkButton.setOnClickListener(::onAddClicked)
        binding.addBookmarkButton.backgroundTintList =
            getDefaultBackgroundTintList(requireContext())
        binding.addBookmarkButton.imageTintList = getDefaultIconTintList(requireContext())
        setAddButtonEnabled(canAddBookmark())

        // The results arrive later as states through handleState.
        viewModel.loadBookmarks()
    }

    private fun removeBookmark(page: Int) {
        viewModel.removeBookmark(page)
    }

    /**
     * The row index is passed on as the page to navigate to.
     */
    private fun onBookmarkSelected(index: Int) {
        bookmarksActionsListener?.goToPage(index)
        onBookmarkClicked?.invoke(index)

    }

    // Shows or hides the loading indicator.
    private fun showProgress(show: Boolean) {
        if (show) binding.loadingView.show()
        else binding.loadingView.hide()
    }

    private fun showBookmarks(bookmarks: List<Int>) {
        if (bookmarks.isEmpty()) {
            showEmptyState()
        } else {
            displayBookmarks(bookmarks)
        }
        // Runs after either branch, so loading ends whether or not the list is empty.
        setLoadingState(false)
    }

    /**
     * Clears the list, shows the empty view, and reports the failure with a snackbar.
     */
    private fun handleLoadFailure(exception: Exception) {
        showEmptyState()
        showLoadError()
        setLoadingState(false)
    }

    private fun setLoadingState(isLoading: Boolean) {
        // The button stays off while loading, even when adding is allowed; once loading ends with
        // a disconnected delegate, it still stays off.
        setAddButtonEnabled(!isLoading && canAddBookmark())
        showProgress(isLoading)
    }

    private fun showEmptyState() {
        // Clearing the adapter keeps stale rows from reappearing when the list is shown again.
        bookmarksAdapter.setItems(emptyList())
        binding.bookmarksView.setVisibility(View.GONE)
        binding.emptyBookmarksView.setVisibility(View.VISIBLE)
    }

    private fun displayBookmarks(bookmarks: List<Int>) {
        binding.bookmarksView.setVisibility(View.VISIBLE)
        binding.emptyBookmarksView.setVisibility(View.GONE)
        bookmarksAdapter.setItems(bookmarks)
    }

    private fun showBookmarkAdded(page: Int) {
        binding.bookmarksView.setVisibility(View.VISIBLE)
        binding.emptyBookmarksView.setVisibility(View.GONE)
        // Updates the adapter one item at a time instead of reloading the whole list, after making
        // the list visible in case it was empty.
        bookmarksAdapter.addBookmark(page)
        setLoadingState(false)
    }

    private fun showBookmarkRemoved(page: Int) {
        binding.bookmarksView.setVisibility(View.VISIBLE)
        binding.emptyBookmarksView.setVisibility(View.GONE)
        bookmarksAdapter.removeBookmark(page)
        setLoadingState(false)
    }

    private fun showLoadError() {
        Snackbar.make(
            binding.rootLayout,
            requireContext().getString(stringsConfig.done),
            Snackbar.LENGTH_LONG
        ).show()
    }

    private fun showSaveError(exception: Exception) {
        setLoadingState(false)
        Snackbar.make(
            binding.rootLayout,
            requireContext().getString(stringsConfig.openFile),
            Snackbar.LENGTH_LONG
        ).show()
    }

    private fun showExportError(exception: Exception) {
        setLoadingState(false)
        Snackbar.make(
            binding.rootLayout,
            requireContext().getString(stringsConfig.saveFile),
            Snackbar.LENGTH_LONG
        ).show()
    }

    private fun showDeleteError() {
        setLoadingState(false)
        Snackbar.make(
            binding.rootLayout,
            requireContext().getString(stringsConfig.deleteFile),
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * Every state except Idle, Initial and Loading ends by clearing the loading state through the
     * helper it calls; Idle and Initial leave the UI unchanged.
     */
    private fun handleState(state: app.bookmarks.BookmarksState) {
        when (state) {
            is app.bookmarks.BookmarksState.Idle, is app.bookmarks.BookmarksState.Initial -> {}
            is app.bookmarks.BookmarksState.Loading -> {
                setLoadingState(true)
            }

            is app.bookmarks.BookmarksState.BookmarkAlreadyAdded -> {
                setLoadingState(false)
            }

            is app.bookmarks.BookmarksState.BookmarksLoaded -> {
                showBookmarks(state.bookmarks)
            }

            is app.bookmarks.BookmarksState.BookmarkAdded -> {
                showBookmarkAdded(state.page)
            }

            is app.bookmarks.BookmarksState.BookmarkRemoved -> {
                showBookmarkRemoved(state.page)
            }

            is app.bookmarks.BookmarksState.BookmarksLoadedError -> {
                handleLoadFailure(state.exception)
            }

            is app.bookmarks.BookmarksState.BookmarkRemovedError -> {
                showDeleteError()
            }

            is app.bookmarks.BookmarksState.BookmarkAddedError -> {
                showSaveError(state.exception)
            }

        }
    }


    private fun onAddClicked(view: View) {
        onAddBookmark()

    }

    private fun onAddBookmark() {
        // Whether the page is added or removed is up to the view model, and the outcome reaches
        // handleState as a state.
        viewModel.toggleBookmark(currentPage)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // Collection runs only while the fragment is resumed, which also means the view and
            // binding exist when handleState touches them; it stops on pause and restarts on
            // resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect { handleState(it) }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // False because the fragment manager attaches the returned view itself.
        _binding = databinding.BookmarksBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views, because the fragment can outlive its view.
        _binding = null
    }
}
