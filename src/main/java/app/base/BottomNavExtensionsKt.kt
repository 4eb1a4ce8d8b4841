/*
 * Extension helpers that link the bottom navigation menu to the navigation graph and to saved
 * state. Tab taps become navigate calls that pop back to Home, and titles come from translated
 * strings. The visibility of the four tabs is saved to and restored from a Bundle under fixed
 * keys.
 */
package app.base

import android.os.Bundle
import android.view.MenuItem
import androidx.navigation.NavController
import androidx.navigation.navOptions
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppResources
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fenrivex.R

fun NavController.navigateToMenuItem(item: MenuItem): Boolean {
  navigate(
    item.itemId,
    null,
    navOptions {
      // Falls back to the Home id before any destination exists, and it only feeds the inclusive
      // test below.
      val startDestinationId = currentDestination?.id ?: R.id.homeFragment
      // Only picking Home makes the pop inclusive. Picking Kiosk from Home leaves Home below
      // Kiosk, while picking Home pops the old Home so a fresh one replaces it.
      popUpTo(R.id.homeFragment) {
        // Clear the back stack up to and including Home when Home is selected
        inclusive = (item.itemId == R.id.homeFragment || (startDestinationId == R.id.homeFragment && item.itemId == R.id.homeFragment))
      }
      anim {
        enter = R.anim.nav_enter
        exit = R.anim.nav_exit
        popEnter = R.anim.nav_pop_enter
        popExit = R.anim.nav_pop_exit
      }
    },
  )
  // Returning true makes the bar show the item as selected.
  return true
}

/**
 * Applies localized titles to the bottom navigation menu items.
 */
fun MainBottomNav.applyTabTitles(appResources: AppResources) {
  this.findMenuItem(R.id.homeFragment)?.title = appResources.getString(TranslationNames.getTranslationName(StringKey.home_title))
  this.findMenuItem(R.id.myKiosksFragment)?.title = appResources.getString(TranslationNames.getTranslationName(StringKey.kiosk_title))
  this.findMenuItem(R.id.downloadFragment)?.title = appResources.getString(TranslationNames.getTranslationName(StringKey.downloads_title))
  this.findMenuItem(R.id.searchFragment)?.title = appResources.getString(TranslationNames.getTranslationName(StringKey.search_title))
}

/**
 * Restores tab visibility from saved state.
 */
fun BottomNavigationView.restoreTabVisibility(savedState: Bundle?) {
  // A null bundle changes nothing, and a missing key means the tab is visible.
  savedState?.let { state ->
    this.menu.findItem(R.id.homeFragment).isVisible =
      state.getBoolean("homeTabVisibility", true)
    this.menu.findItem(R.id.myKiosksFragment).isVisible =
      state.getBoolean("kioskTabVisibility", true)
    // Downloads is stored under the profileTabVisibility key, so this key must match the one in
    // saveTabVisibility.
    this.menu.findItem(R.id.downloadFragment).isVisible =
      state.getBoolean("profileTabVisibility", true)
    this.menu.findItem(R.id.searchFragment).isVisible =
      state.getBoolean("searchTabVisibility", true)
  }
}

/**
 * Saves tab visibility to saved state.
 */
fun BottomNavigationView.saveTabVisibility(outState: Bundle) {
  outState.putBoolean("homeTabVisibility", this.menu.findItem(R.id.homeFragment).isVisible)
  outState.putBoolean("kioskTabVisibility", this.menu.findItem(R.id.myKiosksFragment).isVisible)
  outState.putBoolean("profileTabVisibility", this.menu.findItem(R.id.downloadFragment).isVisible)
  outState.putBoolean("searchTabVisibility", this.menu.findItem(R.id.searchFragment).isVisible)
}

/**
 * Handles a search item click by delegating navigation to [SearchOrHomeNavigator].
 */
fun NavController.handleSearchItem(item: MenuItem): Boolean {
  // Other items return false so the caller can handle them.
  if (item.itemId == R.id.searchFragment) {
    val helper = SearchOrHomeNavigator()
    helper.navigate(this)
    return true
  }
  return false
}
