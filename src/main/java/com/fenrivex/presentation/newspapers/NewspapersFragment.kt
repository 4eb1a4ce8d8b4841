/*
 * Shows lists of newspapers in a RecyclerView and acts as the NewspapersView that
 * NewspapersViewModel drives. The view model pushes the content, empty and error states, the
 * refresh spinner, layout transitions and navigation requests through the overridden methods. User
 * input (list taps, the categories menu, pull to refresh, retry buttons, the subscription button
 * and the regional banner) goes back into the view model or straight into a navigation action.
 * Every method finds its views through requireView, so each must run while the fragment's view
 * exists. Every navigation call first checks isOnNewspapersDestination.
 */
package com.fenrivex.presentation.newspapers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.ActionMenuView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.ViewIds
import com.fenrivex.data.api.model.ContentSource
import com.fenrivex.data.link.DocumentLink
import com.fenrivex.news.R
import com.fenrivex.ui.common.SnackbarUtils
import com.fenrivex.ui.common.SubscriptionMode
import com.fenrivex.ui.common.adapters.content.ContentListAdapter
import com.fenrivex.ui.common.items.ContentEvent
import com.fenrivex.ui.common.items.ContentItem
import com.fenrivex.ui.common.items.DocumentListItem
import com.fenrivex.ui.common.items.MagazineContentEvent
import com.fenrivex.model.common.data.CategoriesType
import com.fenrivex.presentation.categories.CategoriesFragment
import com.fenrivex.presentation.common.navigation.AppBarMode
import com.fenrivex.presentation.common.navigation.BaseNavigationFragment
import com.fenrivex.presentation.common.views.BannerView
import com.fenrivex.presentation.common.views.ErrorView
import com.fenrivex.presentation.common.views.SubscriptionView
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.magazine.MagazineFragment
import com.fenrivex.presentation.profile.ProfileFragment
import com.fenrivex.presentation.profile.UserProfile
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

class NewspapersFragment : BaseNavigationFragment<NewspapersView, NewspapersViewModel>(), NewspapersView {

    /**
     * Shared by showNewspapersLists and showEmptyState; setupRecyclerView creates one, and the
     * first showNewspapersLists call replaces it.
     */
    private var adapter: ContentListAdapter? = null
    /**
     * Assigned in setupRecyclerView and kept so the same manager instance stays on the list.
     */
    private lateinit var documentListsLayoutManager: LinearLayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_newspapers, container, false)
    }

    /**
     * Each setup step looks views up by id, so they all run here, once the layout from
     * onCreateView exists.
     */
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        setupRecyclerView()
        setupSwipeRefresh()
        setupSubscriptionView()
        setupRegionalBanner()
    }

    override fun createViewModel(): NewspapersViewModel {
        return NewspapersViewModel()
    }

    /**
     * Guards every navigation call so that only the newspapers destination fires its own action
     * ids. NavController rejects an action that is not reachable from the current destination. A
     * null current destination yields false.
     */
    override fun isOnNewspapersDestination(): Boolean {
        val destination = findNavController().currentDestination
        return destination != null && destination.id == R.id.newspapersFragment
    }

    override fun setRefreshing(refreshing: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeToRefreshView).isRefreshing = refreshing
    }

    /**
     * Clears any error or subscription prompt first, so a state left from an earlier failure or
     * empty result does not stay over the fresh lists.
     */
    override fun showNewspapers(newspapersLists: List<DocumentListItem>) {
        requireView().findViewById<ErrorView>(ViewIds.errorView).clear()
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).clear()
        showNewspapersLists(newspapersLists)
    }

    override fun showNoConnectivityError() {
        SnackbarUtils.show(
            Snackbar.make(
                requireView().findViewById<RecyclerView>(ViewIds.newspapersListsView),
                R.string.error_no_connectivity_toast_title,
                Snackbar.LENGTH_SHORT
            ),
            hasSuccessStatus = true
        )
    }

    override fun showNoDataError() {
        SnackbarUtils.show(
            Snackbar.make(
                requireView().findViewById<RecyclerView>(ViewIds.newspapersListsView),
                R.string.error_no_data_toast_title,
                Snackbar.LENGTH_SHORT
            ),
            hasSuccessStatus = true
        )
    }

    /**
     * Hides the subscription prompt and shows a load error whose retry callback asks the view
     * model to reload.
     */
    override fun showLoadError() {
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).clear()
        requireView().findViewById<ErrorView>(ViewIds.errorView).showLoadErrorAndThen { viewModel?.reload() }
    }

    /**
     * Same flow as showLoadError, but ErrorView shows its network variant.
     */
    override fun showNetworkError() {
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).clear()
        requireView().findViewById<ErrorView>(ViewIds.errorView).showNetworkErrorAndThen { viewModel?.reload() }
    }

    /**
     * Empties the adapter field and shows the subscription button, whose click
     * setupSubscriptionView routes to navigateToSubscription.
     */
    override fun showEmptyState() {
        requireView().findViewById<ErrorView>(ViewIds.errorView).clear()
        adapter?.updateItems(emptyList())
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).showButton()
    }

    override fun transitionToEnd() {
        requireView().findViewById<MotionLayout>(ViewIds.motionLayout).z0()
    }

    /**
     * Also bound to the regional banner's secondary button in setupRegionalBanner.
     */
    override fun transitionToStart() {
        requireView().findViewById<MotionLayout>(ViewIds.motionLayout).A0()
    }

    override fun navigateToTrialExpired(mode: SubscriptionMode) {
        if (isOnNewspapersDestination()) {
            findNavController().navigate(R.id.action_newspapersFragment_to_trialExpiredFragment, TrialExpiredFragment.args(mode))
        }
    }

    override fun openRegistrationWithSocials() {
        if (isOnNewspapersDestination()) {
            findNavController().navigate(R.id.action_newspapersFragment_to_registrationWithSocialsFragment)
        }
    }

    override fun navigateToProfile(profile: UserProfile) {
        if (isOnNewspapersDestination()) {
            findNavController().navigate(
                R.id.action_newspapersFragment_to_profileFragment,
                ProfileFragment.args(profile = profile, openedFromNavBar = false)
            )
        }
    }

    /**
     * The primary button reports acceptance to the view model. The secondary button calls
     * transitionToStart directly, without going through the view model.
     */
    private fun setupRegionalBanner() {
        requireView().findViewById<BannerView>(ViewIds.regionalBannerView).setMessage(R.string.regional_banner_message)
        requireView().findViewById<BannerView>(ViewIds.regionalBannerView).setPrimaryButtonText(R.string.regional_banner_positive_button_short)
        requireView().findViewById<BannerView>(ViewIds.regionalBannerView).setSecondaryButtonText(R.string.regional_banner_negative_button)
        requireView().findViewById<BannerView>(ViewIds.regionalBannerView).setPrimaryButtonClickListener { viewModel.onRegionalBannerAccepted() }
        requireView().findViewById<BannerView>(ViewIds.regionalBannerView).setSecondaryButtonClickListener { transitionToStart() }
    }

    /**
     * setupRecyclerView sets only the layout manager and divider, so on the first call the
     * RecyclerView has no adapter. A new adapter built from the given lists then replaces the
     * field and gets the click listeners. On later calls the else branch updates the items of the
     * adapter already set.
     */
    private fun showNewspapersLists(magazineDocumentLists: List<DocumentListItem>) {
        if (requireView().findViewById<RecyclerView>(ViewIds.newspapersListsView).adapter == null) {
            adapter = ContentListAdapter(magazineDocumentLists)
            requireView().findViewById<RecyclerView>(ViewIds.newspapersListsView).adapter = adapter
            // The first callback takes ContentItem taps, the second ContentEvent taps; both may
            // lead to navigation.
            adapter?.setListeners(
                { onContentClicked(it) },
                { onMagazineContentClicked(it) })
        } else if (adapter != null) {
            // Reuses the existing adapter and only refreshes its items
            if (requireView().findViewById<RecyclerView>(ViewIds.newspapersListsView).adapter != null) {
                requireView().findViewById<RecyclerView>(ViewIds.newspapersListsView).adapter = adapter
            }
            adapter?.updateItems(magazineDocumentLists)
        }
    }

    private fun setupRecyclerView() {
        // This instance is not attached to the RecyclerView here. It is the one showEmptyState
        // updates if that runs before any showNewspapers call.
        adapter = ContentListAdapter(emptyList())
        documentListsLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.newspapersListsView).layoutManager = documentListsLayoutManager

        val itemDecorator = DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            // The !! throws if the divider drawable cannot be resolved, so a missing resource
            // fails during setup.
            setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.div_home_exploer)!!)
        }
        requireView().findViewById<RecyclerView>(ViewIds.newspapersListsView).addItemDecoration(itemDecorator)
    }

    private fun setupSwipeRefresh() {
        // A pull asks the view model to reload; the spinner is turned off only through
        // setRefreshing.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeToRefreshView).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { viewModel?.reload() })
    }

    private fun setupAppBar() {
        // The builder block runs clearActions before inflateMenu and routes menu clicks to
        // onMenuItemClick.
        navigationAppBar().setup(view, AppBarMode.FIXED) {
            clearActions()
            setTitle(R.string.newspapers_title)
            setLogo(showLogo = true, requiredProfileLevel = 13)
            inflateMenu(R.menu.menu_item_categories)
            setOnMenuItemClickListener(ActionMenuView.OnMenuItemClickListener { item -> onMenuItemClick(item) })
        }

        navigationBar().show()
        // Selecting a bottom bar item expands the app bar. Reselecting also expands it and calls
        // l1(0) on the newspapers list.
        navigationBar().setOnItemSelectedListeners(onMenuItemClick = { navigationAppBar().setExpanded(true) })
        navigationBar().setOnItemReselectedListeners(onRepeatClick = {
            navigationAppBar().setExpanded(true)
            requireView().findViewById<RecyclerView>(ViewIds.newspapersListsView).l1(0)
        })
    }

    private fun setupSubscriptionView() {
        requireView().findViewById<SubscriptionView>(ViewIds.subscriptionView).setOnButtonClickListener { navigateToSubscription() }
    }

    private fun openCategories() {
        if (isOnNewspapersDestination()) {
            findNavController().navigate(
                R.id.action_newspapersFragment_to_categoriesFragment,
                CategoriesFragment.args(CategoriesType.NEWSPAPERS)
            )
        }
    }

    /**
     * The title travels with the link so the list screen can show it.
     */
    private fun openDocumentList(link: DocumentLink, magazineDocumentListTitle: String) {
        if (isOnNewspapersDestination()) {
            findNavController().navigate(
                R.id.action_newspapersFragment_to_documentListFragment,
                MagazineListFragment.args(link, magazineDocumentListTitle)
            )
        }
    }

    /**
     * Only DocumentListItem taps navigate; other ContentItem kinds are ignored. An item whose
     * moreInfo carries a link opens through that link. For example, an item with a null moreInfo
     * and id "42" opens DocumentLink.fromContent(NEWSPAPERS, "42") under its own title.
     */
    private fun onContentClicked(contentList: ContentItem) {
        if (contentList is DocumentListItem) {
            if (contentList.moreInfo?.link != null) {
                // The !! operators follow the null check on the line above; moreInfo is read again
                // here.
                openDocumentList(
                    DocumentLink.fromLink(contentList.moreInfo!!.link!!),
                    contentList.title
                )
            } else {
                openDocumentList(
                    DocumentLink.fromContent(
                        documentContent_source = ContentSource.NEWSPAPERS,
                        documentContentID = contentList.id
                    ),
                    contentList.title
                )
            }
        }
    }

    /**
     * Only MagazineContentEvent carries a magazine id, so other event kinds are ignored.
     */
    private fun onMagazineContentClicked(content: ContentEvent) {
        if (content is MagazineContentEvent){
            openMagazine(
                magazineId = content.magazineId,
                magazineTitle = content.title
            )
        }
    }

    private fun openMagazine(magazineId: String, magazineTitle: String) {
        if (isOnNewspapersDestination()) {
            findNavController().navigate(
                R.id.action_newspapersFragment_to_magazineFragment,
                MagazineFragment.args(magazineId, magazineTitle)
            )
        }
    }

    /**
     * A null item gives a null id and falls to else. Returning false tells the menu the click was
     * not handled.
     */
    private fun onMenuItemClick(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.categoriesMenuItem -> {
                openCategories()
                true
            }
            else -> false
        }
    }

    /**
     * Reached from the subscription button shown in the empty state.
     */
    private fun navigateToSubscription() {
        if (isOnNewspapersDestination()) {
            findNavController().navigate(R.id.action_newspapersFragment_to_selectSubscriptionFragment)
        }
    }
}
