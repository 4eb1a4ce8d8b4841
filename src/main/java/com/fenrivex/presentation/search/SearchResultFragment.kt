/*
 * Shows search results as two tabs, titles and pages, in a pager, and acts as the view for
 * SearchPagesPresenter. onCreateView inflates the binding, then onViewBound detaches the app bar,
 * selects search in the bottom bar and makes the search input read-only. showDefaultContent builds
 * the tabs and wires the pager to the tab layout. Selecting the pages tab hides its badge and
 * stops the search. Trial-expired and purchase navigation run only while this fragment is the
 * current destination.
 */
package com.fenrivex.presentation.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import androidx.transition.TransitionInflater
import app.base.BaseAppBarFragment
import com.google.android.material.tabs.TabLayout
import com.fenrivex.R
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import app.databinding.TabPagerBinding
import app.util.AppMode
import app.search.SearchPagesPresenter
import app.search.SearchPagesView2
import app.search.SearchResultTabViewData
import app.search.SearchTabType
import app.search.SearchTabsAdapter
import app.strings.StringKey
import app.strings.getTranslationName

class SearchResultFragment : BaseAppBarFragment<SearchPagesView2, SearchPagesPresenter>(),
    SearchPagesView2 {

    /**
     * Non-null only between onCreateView and onDestroyView, so binding throws if read outside that
     * window.
     */
    private var _binding: TabPagerBinding? = null

    private val binding: TabPagerBinding
        get() = _binding!!

    private lateinit var pagerAdapter: SearchTabsAdapter

    /**
     * Drives the badge on the tab at index 1 (pages), not the input field; for example selected
     * tab 0 with true shows the badge, while selected tab 1 with true skips the call.
     */
    override fun setSearchVisible(isVisible: Boolean) {
        // While the pages tab is selected the search is only ever hidden, never shown
        if (1 != binding.tabLayout.selectedTabPosition || !isVisible)
            // getTabAt returns null before showDefaultContent has created tabs, so the call then
            // does nothing.
            binding.tabLayout.getTabAt(1)?.orCreateBadge?.setVisible(
                isVisible
            )
    }

    override fun createPresenter() = SearchPagesPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setEnterTransition(
            TransitionInflater.from(requireContext())
                .inflateTransition(android.R.transition.fade)
        )
    }

    override fun setSearchText(searchText: String?) {
        binding.searchInput.setText(searchText)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root is not attached here because the fragment manager adds it to the container.
        _binding = TabPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the destroyed view hierarchy be released while the fragment
        // itself lives on.
        _binding = null
    }

    fun setProgressVisible(isVisible: Boolean) {
        with(binding.progressView) {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun clearResults() {
        // Results are left by popping back, not by clearing data in place.
        NavHostFragment.findNavController(this).navigateUp()
    }

    /**
     * True only when the current destination is non-null and its id equals searchResultFragment, so
     * navigateToTrialExpired and openPurchase do nothing in any other case.
     */
    override fun isNavigationEnabled(): Boolean {
        return NavHostFragment.findNavController(this).currentDestination
            ?.takeIf { it.id == R.id.searchResultFragment } != null

    }

    override fun navigateToTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_open_trial_expire, TrialExpiredFragment.newArgs(mode))
        }
    }

    override fun openPurchase() {
        if (isNavigationEnabled()) {
            NavHostFragment.findNavController(this)
                .navigate(R.id.action_open_purchase)
        }
    }

    override fun showDefaultContent() {
        val tabs = createTabs()
        // Each call creates fresh tab fragments and a new adapter in the child fragment manager.
        pagerAdapter = SearchTabsAdapter(tabs, childFragmentManager, 1)
        val pager = binding.pager
        with(pager) { adapter = pagerAdapter }
        // Tabs are created from the adapter here, so the index 1 badge can only exist after this
        // line.
        binding.tabLayout.setupWithViewPager(pager)
        setSearchVisible(false)
        // This setter replaces any listener set by an earlier call instead of adding another.
        binding.tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                /*no-op*/
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 1) {
                    setSearchVisible(false)
                    presenter?.stopSearch()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                /*no-op*/
            }

        })
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        initDependencies()
        setupListeners()
    }

    private fun initDependencies() {
        appBar.detachFromNavHost()
        bottomBar.selectSearch()
    }

    /**
     * List order fixes the tab indices, titles at 0 and pages at 1, which the hardcoded index 1 in
     * this class relies on.
     */
    private fun createTabs() = listOf(
        SearchResultTabViewData(
            appNavigator.getString(
                StringKey.search_results_publications_title.getTranslationName()
            ),
            SearchTabFragment.newInstance(SearchTabType.TITLES)
        ),
        SearchResultTabViewData(
            appNavigator.getString(
                StringKey.search_results_pages_title.getTranslationName()
            ),
            SearchTabFragment.newInstance(SearchTabType.PAGES)
        )
    )

    private fun setupListeners() = with(binding) {
        searchInput.makeReadOnly()
        // Only the icon starts a search through the presenter, since the text cannot be edited.
        searchInput.showIconWithClick { presenter.onSearchAction() }
        // A tap on the input itself leaves the results screen through clearResults.
        searchInput.setOnClickListener { onSearchBackClick(it) }
    }

    private fun onSearchBackClick(view: View) {
        clearResults()
    }

}
