/*
 * Shows the kiosk screen as a tab pager whose tabs arrive from the presenter through onTabsLoaded,
 * which builds the pager adapter and links the tab strip to the pager. The starting tab index is
 * written into the arguments by createArguments and read back once, lazily, when the tabs load.
 * The view binding lives from onCreateView to onDestroyView, and every binding access goes through
 * requireBinding, so calls outside that span throw. onViewBound sets up the collapsing app bar
 * title and the bottom bar.
 */
package com.fenrivex.presentation.myKiosk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import com.fenrivex.model.common.data.LibraryType
import app.databinding.TabPagerBinding2
import mykiosk.MyKioskPagerAdapter
import mykiosk.MyKioskPresenter
import mykiosk.MyKioskTab
import mykiosk.MyKioskTabs
import mykiosk.MyKioskView
import app.strings.StringKey
import app.strings.getTranslationName

class MyKioskFragment : BaseAppBarFragment<MyKioskView, MyKioskPresenter>(), MyKioskView {
    companion object {
        /**
         * Stores the tab position for the given library type under the same key that
         * selectedTabIndex reads.
         */
        fun createArguments(libraryType: LibraryType?): Bundle =
            Bundle().apply { putInt("selectedTab", MyKioskTabs.positionOf(libraryType)) }
    }

    private var tabAdapter: MyKioskPagerAdapter? = null

    private val requireBinding: TabPagerBinding2
        get() = binding!!

    private var binding: TabPagerBinding2? = null

    /**
     * Read on first access only, so later changes to the arguments are not seen; a missing
     * arguments bundle gives 0, the first tab.
     */
    private val selectedTabIndex: Int by lazy {
        arguments?.getInt("selectedTab") ?: 0
    }

    private fun setupToolbar() {
        appBar.configureCollapsing(
            requireView(),
            ScrollMode.NONE
        ) {
            initialize()
            hideActions()
            setTitle(appNavigator.getString(StringKey.kiosk_title.getTranslationName()))
        }
        bottomBar.selectKiosk()
        // Reselecting the menu item expands the app bar again
        bottomBar.setOnReselectListener {
            appBar.setExpanded(true)
        }
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupToolbar()
    }

    override fun onTabsLoaded(tabs: List<MyKioskTab>) {
        tabAdapter = MyKioskPagerAdapter(
            tabs,
            childFragmentManager,
            1
        )

        requireBinding.viewPager.adapter = tabAdapter
        requireBinding.tabLayout.setupWithViewPager(requireBinding.viewPager)
        val firstTab = requireBinding.tabLayout.getTabAt(selectedTabIndex)
        requireBinding.tabLayout.selectTab(firstTab)
    }

    override fun createPresenter() = MyKioskPresenter()

    fun selectTab(tabPosition: Int) {
        // Positions outside 0 until the tab count are ignored, e.g. 3 with three tabs does
        // nothing.
        if (tabPosition >= 0 && tabPosition < requireBinding.tabLayout.getTabCount()) {
            requireBinding.tabLayout.selectTab(requireBinding.tabLayout.getTabAt(tabPosition))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TabPagerBinding2.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
