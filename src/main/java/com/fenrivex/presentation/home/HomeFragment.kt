/*
 * Shows the home screen: a tabbed pager whose tabs come from HomePresenter through showTabs, and a
 * collapsing app bar with a recent-reads button, logo, action image, badge and language menu.
 * Bottom-bar indicators follow the presenter's refresh and loading callbacks. A notification image
 * or badge that arrives while the app bar is still collapsing is stored in fields, then applied
 * and reset inside setupToolbar's configuration block. Choosing a language asks the presenter to
 * update the account, and its confirmation restarts the activity. Navigation only happens while
 * homeFragment is the current destination.
 */
package com.fenrivex.presentation.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentPagerAdapter
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.core.restartAppActivity
import app.databinding.TabPagerBinding2
import app.home2.HomePresenter
import app.home2.HomeTabItem
import app.home2.HomeTabsAdapter
import app.home2.HomeView
import app.image.ImageLoader
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppMode
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.RubricsType
import com.fenrivex.presentation.rubrics.RubricsFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import settings.Language2

class HomeFragment : BaseAppBarFragment<HomeView, HomePresenter>(), HomeView {

    companion object {
        /**
         * Returns the arguments Bundle rather than a fragment; the given index becomes initialTab,
         * the tab selected when the tabs are first shown.
         */
        fun newInstance(initialTabPosition: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt(EXTRA_SELECTED_TAB, initialTabPosition)
            return bundle
        }

        private const val EXTRA_SELECTED_TAB = "selectedTab"
    }

    private val imageLoader: ImageLoader by lazy { AppContainer.instance.imageLoader }

    private lateinit var homePagerAdapter: HomeTabsAdapter

    private var _binding: TabPagerBinding2? = null
    private val binding: TabPagerBinding2
        get() = _binding!!

    /**
     * These three fields hold a notification received while the app bar was collapsing;
     * setupToolbar consumes them and resets them to false, null and false.
     */
    private var hasPendingNotification = false
    private var pendingUrl: String? = null
    private var pendingShowBadge = false

    /**
     * Holds a badge value deferred by updateBadge; setupToolbar applies it and resets it to false.
     */
    private var badgeShown = false

    /**
     * Falls back to 0 when there are no arguments, and getInt also returns 0 when the key is
     * absent.
     */
    private val initialTab: Int by lazy { arguments?.getInt(EXTRA_SELECTED_TAB) ?: 0 }

    /**
     * Tab index 2 maps to newspapers and every other index to magazines; for example, position 0
     * or 1 opens the magazine rubrics.
     */
    private val rubricsType
        get() = if (binding.tabLayout.selectedTabPosition == 2) RubricsType.NEWSPAPERS
        else RubricsType.MAGAZINES

    /**
     * Applies the badge at once only when no collapse is pending and the fragment is resumed, and
     * then clears any deferred value. Otherwise it stores the value for the next setupToolbar; for
     * example, a call with true while paused leaves badgeShown true until the toolbar is
     * configured.
     */
    private fun updateBadge(showBadge: Boolean) {
        if (!appBar.isCollapsingPending() && isResumed) {
            appBar.setSecondaryIconVisible(showBadge)
            badgeShown = false
        } else {
            badgeShown = showBadge
        }
    }

    private fun setupToolbar() {
        appBar.configureCollapsing(requireView(), ScrollMode.NONE) {
            initialize()

            setNavigationIcon2(R.drawable.ic_recent_reads_icon) {
                openRubrics(rubricsType)
            }

            showLogo(R.drawable.toolbar_logo_image)

            showActionImage()

            // Consumes a badge value that updateBadge deferred.
            setSecondaryIconVisible(badgeShown)
            badgeShown = false

            setActionClickListener {
                presenter.hideProgress()
            }

            // The scroll flags are set in a posted task, so they take effect after this
            // configuration block has finished.
            post {
                setScrollFlags(false)
            }

            // Inflated before the language refresh and the title lookups, so the english and
            // german items exist for findMenuItem and for selectLanguage.
            appBar.inflateMenu(R.menu.language_selection)
            appBar.setMenuItemClickListener(::handleLanguageSelection)

            presenter.refreshAccountLanguage()
            findMenuItem(R.id.english)?.title =
                appNavigator.getString(StringKey.language_english.getTranslationName())
            findMenuItem(R.id.german)?.title =
                appNavigator.getString(StringKey.language_german.getTranslationName())

            // Replays a notification that showNotification deferred during the collapse, then
            // clears the stored values so it is not applied twice.
            if (hasPendingNotification) {
                loadImage(pendingUrl)
                setSecondaryIconVisible(pendingShowBadge)
                hasPendingNotification = false
                pendingUrl = null
                pendingShowBadge = false
            }
        }

        bottomBar.selectHome()
    }

    private fun openRubrics(type: RubricsType) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_to_rubrics,
                RubricsFragment.createArguments(type)
            )
        }
    }

    /**
     * A tap on R.id.language_holder returns false. Any other item toggles its checked state and
     * sends ENGLISH for R.id.english and GERMAN for every other id, a null item included, then
     * returns true.
     */
    private fun handleLanguageSelection(item: MenuItem?): Boolean {
        if (item?.itemId != R.id.language_holder) {
            item?.let { it.isChecked = !it.isChecked }
            when (item?.itemId) {
                R.id.english -> presenter.updateAccountLanguage(Language2.ENGLISH)
                else -> presenter.updateAccountLanguage(Language2.GERMAN)
            }
            return true
        }
        return false
    }

    private fun loadImage(url: String?) {
        imageLoader.loadImage(url, appBar.getActionImage(), R.drawable.deafult_cover)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = TabPagerBinding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding makes later reads through binding throw instead of reaching
        // destroyed views.
        _binding = null
    }

    override fun createPresenter(): HomePresenter {
        return HomePresenter()
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupToolbar()
    }

    override fun navigateToRubrics() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_home_to_rubrics)
        }
    }

    override fun navigateToSettings() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_settings)
        }
    }

    override fun showTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_to_trialExpiredDiff,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    /**
     * Restarts the activity once the presenter reports that the account language was updated.
     */
    override fun onAccountLanguageUpdated() {
        requireActivity().restartAppActivity()
    }

    /**
     * True only while the current destination is R.id.homeFragment, so navigation calls made after
     * leaving this screen are dropped.
     */
    override fun isNavigationEnabled(): Boolean {
        return findNavController().currentDestination?.id == R.id.homeFragment
    }

    override fun showTabs(items: List<HomeTabItem>) {

        // The tab fragments live in childFragmentManager, and with
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab is moved to the resumed
        // state.
        homePagerAdapter = HomeTabsAdapter(items, childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        binding.viewPager.adapter = homePagerAdapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // initialTab picks the starting tab only after setupWithViewPager has created the tabs
        // from the adapter.
        binding.tabLayout.selectTab(binding.tabLayout.getTabAt(initialTab))
    }

    override fun showNotification(url: String?, showBadge: Boolean) {
        // While the app bar is still animating, keep the values for the toolbar setup
        if (appBar.isCollapsingPending()) {
            hasPendingNotification = true
            pendingUrl = url
            pendingShowBadge = showBadge
        } else {
            // Without a pending collapse, the image loads at once and updateBadge decides whether
            // the badge is shown now or deferred.
            loadImage(url)
            updateBadge(showBadge)
        }
    }

    /**
     * The presenter's refresh state is shown as the kiosk indicator on the bottom bar, and its
     * loading state as the downloads indicator.
     */
    override fun startRefreshing() {
        bottomBar.setKioskVisible(true)
    }

    fun selectTab(tabIndex: Int) {
        binding.tabLayout.selectTab(binding.tabLayout.getTabAt(tabIndex))
    }

    override fun stopRefreshing() {
        bottomBar.setKioskVisible(false)
    }

    override fun showLoading() {
        bottomBar.setDownloadsVisible(true)
    }

    override fun hideLoading() {
        bottomBar.setDownloadsVisible(false)
    }

    /**
     * ENGLISH checks R.id.english in the app-bar menu, and any other language checks R.id.german.
     */
    override fun selectLanguage(language: Language2) {
        when (language) {
            Language2.ENGLISH -> {
                appBar.setMenuItemChecked(R.id.english, true)
            }
            else -> {
                appBar.setMenuItemChecked(R.id.german, true)
            }
        }
    }
}
