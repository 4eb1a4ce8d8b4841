/*
 * Drives the activity's shared bottom bar for one fragment. It binds the bar and the nav host from
 * the hosting activity, sets translated titles, attaches a scroll behavior, and starts hidden with
 * default tap handlers. Selecting a tab shows the bar, checks its item and records it in a
 * companion field shared by every instance, so reselectCurrentTab can restore it later. Each
 * change to visibility or behavior recomputes the nav host's bottom padding, which must stay in
 * step with whether the bar takes up space.
 */
package app.base

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.core.LocaleManager
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.setBottomPadding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fenrivex.AppActivity
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.presentation.common.navigation.BottomNavigationBehavior
import java.lang.ref.WeakReference

/**
 * Manages the app's bottom navigation: tab visibility, selection, reselection,
 * behavior (hide/show on scroll), nav host padding, and tab selection.
 */
class MainBottomNav(
  fragment: Fragment,
  savedState: Bundle?,
) {
  /**
   * Declared before the init block, so it is already set when bindViews reads titles from it.
   */
  private val repository: LocaleManager = AppContainer.instance.resources

  private lateinit var bottomView: BottomNavigationView
  private lateinit var navHostContainer: View
  private lateinit var bottomNavBehavior: BottomNavigationBehavior
  private val fragmentRef = WeakReference(fragment)
  private var behaviorEnabled = false
  /**
   * Set to true by the first tap the select listener handles, and nothing in this class clears it.
   */
  private var itemSelected = false

  init {
    // bindViews must run first, because the later steps read the lateinit views and would throw if
    // they were unset.
    bindViews(fragment)
    setupBehavior()

    // Hides the bar, resets the listeners and disables the scroll behavior
    initialize()
  }

  private fun updateNavHostPadding() {
    // Padding equals the bar height only while the bar is visible and scroll behavior is off. For
    // example, a 56dp dimension at density 2.0 gives 112 px. Otherwise the padding is 0 and
    // content runs under the bar.
    if (!behaviorEnabled && bottomView.visibility == View.VISIBLE) {
      navHostContainer.setBottomPadding(bottomView.context.resources.getDimension(R.dimen.bottom_nav_height).toInt())
    } else {
      navHostContainer.setBottomPadding(0)
    }
  }

  private fun setupBehavior() {
    bottomNavBehavior =
      BottomNavigationBehavior().also {
        val params = bottomView.layoutParams as CoordinatorLayout.LayoutParams
        params.behavior = it
      }
    updateNavHostPadding()
  }

  private fun bindViews(fragment: Fragment) {
    // Throws if the fragment is detached or if its activity is not an AppActivity.
    val activityReq = fragment.requireActivity() as AppActivity
    bottomView = activityReq.binding.appBottomNavigationView
    navHostContainer = activityReq.binding.appNavHostContainerView

    // Set menu item titles
    bottomView.menu
      .findItem(R.id.homeFragment)
      .title = repository.getString(TranslationNames.getTranslationName(StringKey.home_title))
    bottomView.menu
      .findItem(R.id.myKiosksFragment)
      .title = repository.getString(TranslationNames.getTranslationName(StringKey.kiosk_title))
    bottomView.menu
      .findItem(R.id.downloadFragment)
      .title = repository.getString(TranslationNames.getTranslationName(StringKey.downloads_title))
    bottomView.menu
      .findItem(R.id.searchFragment)
      .title = repository.getString(TranslationNames.getTranslationName(StringKey.search_title))
  }

  /**
   * Returns null once the fragment has been collected, and the default select handlers then return
   * false.
   */
  private fun findNavController(): NavController? = fragmentRef.get()?.findNavController()

  private fun initialize() {
    hideBottomView()
    // Clears any reselect handlers left on the activity's shared bar.
    bottomView.setOnNavigationItemReselectedListener(null)
    // Default: no reselect handlers; only select/navigate is actionable
    setOnSelectListener()
    setBehaviorEnabled(false)
  }

  private fun selectMenuItem(item: Int) {
    // Selecting a tab always reveals the bar, even after hideBottomView.
    bottomView.visibility = View.VISIBLE
    bottomView.menu.findItem(item).isChecked = true
    updateNavHostPadding()
  }

  /**
   * Re-selects the menu item of the current bottom tab.
   */
  fun reselectCurrentTab() {
    // Reads the companion field, so a new instance restores the tab that an earlier one selected.
    when (currentTab) {
      BottomTab.HOME -> selectHome()
      BottomTab.KIOSK -> selectKiosk()
      BottomTab.DOWNLOADS -> selectDownloads()
      BottomTab.SEARCH -> selectSearch()
    }
  }

  // Set selected Tab
  fun selectSearch() {
    currentTab = BottomTab.SEARCH
    selectMenuItem(R.id.searchFragment)
  }

  fun setBehaviorEnabled(enable: Boolean) {
    behaviorEnabled = enable
    val params = bottomView.layoutParams as CoordinatorLayout.LayoutParams
    // Replaces the behavior, then recomputes the padding, because the padding depends on
    // behaviorEnabled.
    params.behavior = bottomNavBehavior.withEnabled(enable)
    updateNavHostPadding()
  }

  /**
   * Returns null when the menu has no item with that id.
   */
  fun findMenuItem(to: Int): MenuItem? = bottomView.menu.findItem(to)

  fun hideBottomView() {
    bottomView.visibility = View.GONE
    updateNavHostPadding()
  }

  fun hide() = hideBottomView()

  /**
   * Makes the bar visible again, with the tab selection it had.
   */
  fun show() {
    // Only visibility changes here, and the checked item stays as it was.
    bottomView.visibility = View.VISIBLE
    updateNavHostPadding()
  }

  fun isItemSelected(): Boolean = itemSelected

  fun setDownloadsVisible(isVisible: Boolean) {
    bottomView.menu.findItem(R.id.downloadFragment).isVisible = isVisible
  }

  fun setKioskVisible(visible: Boolean) {
    bottomView.menu.findItem(R.id.myKiosksFragment).isVisible = visible
  }

  fun setOnReselectListener(
    onHome: (() -> Unit)? = null,
    onKiosk: (() -> Unit)? = null,
    onDownloads: (() -> Unit)? = null,
    onSearch: (() -> Unit)? = null,
    onAny: (() -> Unit)? = null,
  ) {
    // Replaces any earlier reselect listener, and onAny runs before the tab-specific handler.
    bottomView.setOnNavigationItemReselectedListener { item ->
      onAny?.invoke()
      when (item.itemId) {
        R.id.homeFragment -> onHome?.invoke()
        R.id.myKiosksFragment -> onKiosk?.invoke()
        R.id.downloadFragment -> onDownloads?.invoke()
        R.id.searchFragment -> onSearch?.invoke()
      }
    }
  }

  fun setOnSelectListener(
    onHome: ((MenuItem) -> Boolean) = { item ->
      findNavController()?.navigateToMenuItem(item) ?: false
    },
    onKiosk: ((MenuItem) -> Boolean) = { item ->
      findNavController()?.navigateToMenuItem(item) ?: false
    },
    onDownloads: ((MenuItem) -> Boolean) = { item ->
      findNavController()?.navigateToMenuItem(item) ?: false
    },
    onSearch: ((MenuItem) -> Boolean) = { item ->
      findNavController()?.handleSearchItem(item) ?: false
    },
    onAny: ((MenuItem) -> Unit)? = null,
  ) {
    // Replaces any earlier select listener. Each default handler forwards to navigation, with
    // Search going through handleSearchItem. The Boolean result decides whether the bar marks the
    // item selected, and unknown ids return false.
    bottomView.setOnNavigationItemSelectedListener { item ->
      itemSelected = true
      onAny?.invoke(item)
      when (item.itemId) {
        R.id.homeFragment -> onHome(item)
        R.id.myKiosksFragment -> onKiosk(item)
        R.id.downloadFragment -> onDownloads(item)
        R.id.searchFragment -> onSearch(item)
        else -> false
      }
    }
  }

  fun selectTab(tab: BottomTab) {
    when (tab) {
      BottomTab.HOME -> selectHome()
      BottomTab.KIOSK -> selectKiosk()
      BottomTab.DOWNLOADS -> selectDownloads()
      BottomTab.SEARCH -> selectSearch()
    }
  }

  fun selectDownloads() {
    currentTab = BottomTab.DOWNLOADS
    selectMenuItem(R.id.downloadFragment)
  }

  fun selectHome() {
    currentTab = BottomTab.HOME
    this.selectMenuItem(R.id.homeFragment)
  }

  fun selectKiosk() {
    currentTab = BottomTab.KIOSK
    selectMenuItem(R.id.myKiosksFragment)
  }

  companion object Factory {
    /**
     * Held in the companion, so all instances share one value, which starts at HOME.
     */
    private var currentTab: BottomTab = BottomTab.HOME

    fun currentTab(): BottomTab = currentTab

    /**
     * Same as calling the constructor, with savedState passed through.
     */
    fun create(
      fragment: Fragment,
      savedState: Bundle?,
    ): MainBottomNav = MainBottomNav(fragment, savedState)
  }
}
