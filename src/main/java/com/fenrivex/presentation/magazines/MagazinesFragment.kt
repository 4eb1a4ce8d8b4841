/*
 * Shows a vertical list of magazine document lists and acts as the view half of a presenter pair:
 * the presenter drives it through the MagazinesView callbacks, and list clicks, menu taps,
 * swipe-to-refresh and retry buttons call back into the presenter or the navigation graph.
 * setupViews wires the app bar, list, refresh gesture and subscription button once the view
 * exists. After that, each load result picks one visible state: the list, a network or generic
 * error with retry, or an empty list with the subscription view. Every navigation goes through an
 * action defined on magazinesFragment, so each one first checks that this fragment is still the
 * current destination.
 */
package com.fenrivex.presentation.magazines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.fenrivex.ViewIds
import com.fenrivex.domain.link.DocumentLink
import com.fenrivex.domain.model.AccountLanguage
import com.fenrivex.domain.model.content.ContentSource
import com.fenrivex.news.R
import com.fenrivex.ui.common.SubscriptionMode
import com.fenrivex.ui.common.showStyled
import com.fenrivex.ui.common.list.adapter.ContentListAdapter
import com.fenrivex.ui.common.content.ContentItem
import com.fenrivex.ui.common.content.ContentEvent
import com.fenrivex.ui.common.content.MagazineContentEvent
import com.fenrivex.ui.common.content.DocumentListItem
import com.fenrivex.model.common.data.CategoriesType
import com.fenrivex.presentation.categories.CategoriesFragment
import com.fenrivex.presentation.common.navigation.AppBarMode
import com.fenrivex.presentation.common.navigation.BaseNavigationFragment
import com.fenrivex.presentation.common.views.ErrorView
import com.fenrivex.presentation.common.views.SubscriptionView
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.magazine.MagazineFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

class MagazinesFragment : BaseNavigationFragment<MagazinesView, MagazinesPresenter>(), MagazinesView {

    /**
     * Assigned in setupRecyclerView, so it must not be read before setupViews has run.
     */
    private lateinit var documentListsLayoutManager: LinearLayoutManager
    /**
     * Stays null only until setupRecyclerView runs; the instance made there is replaced by the one
     * created on the first data load.
     */
    private var adapter: ContentListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_magazines, container, false)
    }

    /**
     * Starts or stops the swipe-to-refresh spinner; the gesture that starts it is wired in
     * setupSwipeRefresh.
     */
    override fun setRefreshing(show: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeToRefreshView).isRefreshing = show
    }

    /**
     * Shows a short styled snackbar anchored to the list view and leaves the current content as it
     * is.
     */
    override fun showNoConnectivityError() {
        val snackbar = Snackbar.make(
            requireView().findViewById<RecyclerView>(ViewIds.documentListsView),
            R.string.error_no_connectivity_toast_title,
            Snackbar.LENGTH_SHORT
        )
        snackbar.showStyled(true)
    }

    override fun showNoDataError() {
        val snackbar = Snackbar.make(
            requireView().findViewById<RecyclerView>(ViewIds.documentListsView),
            R.string.error_no_data_toast_title,
            Snackbar.LENGTH_SHORT
        )
        snackbar.showStyled(true)
    }

    /**
     * Hides the subscription view so the error view is the only overlay; its retry action calls
     * presenter refresh, like a swipe does.
     */
    override fun showNetworkErrorState() {
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).hide()
        requireView().findViewById<ErrorView>(ViewIds.errorView).showNetworkError {
            presenter?.refresh()
        }
    }

    override fun showGenericErrorState() {
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).hide()
        requireView().findViewById<ErrorView>(ViewIds.errorView).showGenericError {
            presenter?.refresh()
        }
    }

    /**
     * Hides the error view and clears the adapter before showing the subscription view. Before the
     * first load this clears only the adapter that is not yet attached.
     */
    override fun showEmptyState() {
        requireView().findViewById<ErrorView>(ViewIds.errorView).hide()
        adapter?.updateItems(emptyList())
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).show()
    }

    /**
     * Hides both overlays before the list is shown, so a successful load after an error or empty
     * state leaves only the list visible.
     */
    override fun onDocumentListsLoaded(magazineDocumentLists: List<DocumentListItem>) {
        requireView().findViewById<ErrorView>(ViewIds.errorView).hide()
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).hide()

        showDocumentLists(magazineDocumentLists)
    }

    /**
     * The first call finds no adapter on the list view, so it builds a new adapter from the data,
     * attaches it and sets the content and magazine click listeners. Later calls only pass the new
     * items to the attached adapter.
     */
    private fun showDocumentLists(magazineDocumentLists: List<DocumentListItem>) {
        if (requireView().findViewById<RecyclerView>(ViewIds.documentListsView).adapter == null) {
            adapter = ContentListAdapter(magazineDocumentLists)
            requireView().findViewById<RecyclerView>(ViewIds.documentListsView).adapter = adapter
            adapter?.setClickListeners(
                { contentList -> onContentClicked(contentList) },
                { magExpanded -> onMagazineClicked(magExpanded) }
            )
        } else {
            if (adapter != null) {
                if (requireView().findViewById<RecyclerView>(ViewIds.documentListsView).adapter == null) {
                    requireView().findViewById<RecyclerView>(ViewIds.documentListsView).adapter = adapter
                }
                adapter?.updateItems(magazineDocumentLists)
            }
        }
    }

    /**
     * The two-value when is exhaustive over AccountLanguage, so it needs no else branch; GERMAN
     * gets the explore title, not the magazines title.
     */
    private fun getTitleResId(accountLanguage: AccountLanguage): Int {
        return when (accountLanguage) {
            AccountLanguage.ENGLISH -> R.string.magazines_title
            AccountLanguage.GERMAN -> R.string.explore_title
        }
    }

    private fun setupRecyclerView() {
        // Not attached yet; the list view gets its adapter on the first data load
        adapter = ContentListAdapter(emptyList())

        // Vertical and not reversed, so the first document list is at the top.
        documentListsLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(ViewIds.documentListsView).layoutManager = documentListsLayoutManager

        val dividerItemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
        val divider = ContextCompat.getDrawable(requireContext(), R.drawable.div_home_exploer)
        // A missing divider drawable stops setup here with a NullPointerException instead of
        // leaving the list without a divider.
        if (divider == null) throw NullPointerException()
        dividerItemDecoration.setDrawable(divider)
        requireView().findViewById<RecyclerView>(ViewIds.documentListsView).addItemDecoration(dividerItemDecoration)
    }

    private fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeToRefreshView).setOnRefreshListener {
            presenter?.refresh()
        }
    }

    private fun setupAppBar() {
        // Clears the existing app bar setup first, then sets the title, scroll flags and the
        // categories menu.
        appBarView.configure(view, AppBarMode.FIXED) {
            reset()

            // Reads presenter without a null check, so presenter must already be set when
            // setupViews calls this.
            setTitle(getTitleResId(presenter.accountLanguage))

            setScrollFlags(true, 13)

            inflateMenu(R.menu.menu_item_categories)
            setOnMenuItemClickListener { item ->
                onMenuItemClick(item)
            }
        }

        navigationBar.show()
        navigationBar.setOnItemSelectedListeners {
            appBarView.setExpanded(true)
        }

        // Reselecting the tab expands the app bar and calls l1 with 0 on the list view; selecting
        // a different tab only expands the app bar.
        navigationBar.setOnItemReselectedListeners {
            appBarView.setExpanded(true)
            requireView().findViewById<RecyclerView>(ViewIds.documentListsView).l1(0)
        }
    }

    private fun setupSubscriptionView() {
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).setOnButtonClickListener {
            navigateToSubscription()
        }
    }

    private fun navigateToCategories() {
        // Navigation actions are defined on magazinesFragment, and the Navigation library rejects
        // an action that the current destination does not define. The check skips the call when
        // another screen is already showing, for example after a quick double tap.
        if (isOnMagazinesScreen()) {
            findNavController().navigate(
                R.id.action_magazinesFragment_to_categoriesFragment,
                CategoriesFragment.argumentsFactory.createArguments(CategoriesType.MAGAZINES)
            )
        }
    }

    private fun navigateToDocumentList(link: DocumentLink, title: String) {
        if (isOnMagazinesScreen()) {
            findNavController().navigate(
                R.id.action_magazinesFragment_to_documentListFragment,
                MagazineListFragment.createArguments(link, title)
            )
        }
    }

    /**
     * Only DocumentListItem clicks navigate. A "more info" link is used when present; otherwise
     * the list is opened by its id under ContentSource.CATEGORIES. For example, an item with id
     * "42" and no link opens forSource(CATEGORIES, "42") with the item's title.
     */
    private fun onContentClicked(contentList: ContentItem) {
        if (contentList is DocumentListItem) {
            if (contentList.moreInfo?.link != null) {
                navigateToDocumentList(DocumentLink.forLink(contentList.moreInfo.link), contentList.title)
            } else {
                navigateToDocumentList(
                    DocumentLink.forSource(ContentSource.CATEGORIES, contentList.id),
                    contentList.title
                )
            }
        }
    }

    /**
     * Only MagazineContentEvent clicks open a magazine; other ContentEvent types are ignored.
     */
    private fun onMagazineClicked(content: ContentEvent) {
        if (content is MagazineContentEvent) {
            navigateToMagazine(content.id, content.title)
        }
    }

    private fun navigateToMagazine(magazineId: String, magazineTitle: String) {
        if (isOnMagazinesScreen()) {
            findNavController().navigate(
                R.id.action_magazinesFragment_to_magazineFragment,
                MagazineFragment.createArguments(magazineId, magazineTitle)
            )
        }
    }

    /**
     * Returns true only for the categories item, reporting it as handled; any other item, or a
     * null item, returns false.
     */
    private fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.categoriesMenuItem -> {
                navigateToCategories()
                return true
            }
        }
        return false
    }

    override fun createInitialState(): MagazinesPresenter {
        return MagazinesPresenter()
    }

    private fun navigateToSubscription() {
        if (isOnMagazinesScreen()) {
            findNavController().navigate(R.id.action_magazinesFragment_to_selectSubscriptionFragment)
        }
    }

    /**
     * Called by the presenter; the mode is passed on in the destination's arguments.
     */
    override fun navigateToTrialExpired(mode: SubscriptionMode) {
        if (isOnMagazinesScreen()) {
            findNavController().navigate(
                R.id.action_magazinesFragment_to_trialExpiredFragment,
                TrialExpiredFragment.createArguments(mode)
            )
        }
    }

    /**
     * setupAppBar runs first, and setupRecyclerView must run before any data load, because that
     * load reads the list view's adapter and setupRecyclerView assigns the layout manager field.
     */
    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        setupRecyclerView()
        setupSwipeRefresh()
        setupSubscriptionView()
    }

    override fun navigateToRegistration() {
        if (isOnMagazinesScreen()) {
            findNavController().navigate(R.id.action_magazinesFragment_to_registrationWithSocialsFragment)
        }
    }

    /**
     * Compares destination ids only; a null current destination gives false, so every navigation
     * is skipped.
     */
    override fun isOnMagazinesScreen(): Boolean {
        return findNavController().currentDestination?.id == R.id.magazinesFragment
    }
}
