package com.fenrivex.presentation.myKiosk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.AppBarAnimation
import base.BaseFragment
import com.fenrivex.model.common.data.LibraryType
import databinding.FragmentMyKioskBinding
import mykiosk.MyKioskPagerAdapter
import mykiosk.MyKioskPresenter
import mykiosk.MyKioskTab
import mykiosk.MyKioskTabs
import mykiosk.MyKioskView
import app.strings.StringKey
import translations.toTranslationName

class MyKioskFragment : BaseFragment<MyKioskView, MyKioskPresenter>(), MyKioskView {
    companion object {
        /**
         * Stores the tab position rather than the library type, so reading it back needs no
         * lookup.
         */
        fun createArguments(libraryType: LibraryType?): Bundle =
            Bundle().apply { putInt("selectedTab", MyKioskTabs.positionOf(libraryType)) }
    }

    private var tabAdapter: MyKioskPagerAdapter? = null

    /**
     * Throws while binding is null, that is before onCreateView has run.
     */
    private val requireBinding: FragmentMyKioskBinding
        get() = binding!!

    private var binding: FragmentMyKioskBinding? = null

    /**
     * Lazy, so the arguments are read on first use; with no arguments or no key the first tab, 0,
     * is used.
     */
    private val selectedTabIndex: Int by lazy {
        arguments?.getInt("selectedTab") ?: 0
    }

    private fun setupToolbar() {
        getAppBar().showAnimated(
            view,
            AppBarAnimation.NONE
        ) {
            resetContent()
            setActionsVisible(false)
            setTitle(getTranslationManager().getString(StringKey.kiosk_title.toTranslationName()))
        }
        getBottomNavigation().selectKioskItem()
        // Reselecting the menu item expands the app bar again
        getBottomNavigation().setListeners {
            getAppBar().setExpanded(true)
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
        requireBinding.tabLayout.b0(requireBinding.viewPager)
        // Starts on the tab requested through createArguments.
        val firstTab = requireBinding.tabLayout.B(selectedTabIndex)
        requireBinding.tabLayout.K(firstTab)
    }

    override fun createPresenter() = MyKioskPresenter()

    fun selectTab(tabPosition: Int) {
        // Positions outside the current tab count are ignored, so a call before the tabs load does
        // nothing.
        if (tabPosition >= 0 && tabPosition < requireBinding.tabLayout.getTabCount()) {
            requireBinding.tabLayout.K(requireBinding.tabLayout.B(tabPosition))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMyKioskBinding.inflate(inflater, container, false)
        return requireBinding.root
    }
}
