/*
 * Navigation helpers for activities and intents.
 */
package app.core

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment

/**
 * Returns the primary navigation fragment inside this manager's
 * primary navigation fragment, i.e. the fragment shown by the nav host.
 */
private fun FragmentManager.currentNavigationFragment(): Fragment? {
    return primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment
}

/**
 * A FragmentActivity resolves its controller through the NavHostFragment with this id, and throws
 * if the id finds no such fragment; other activities fall back to a view lookup.
 */
fun Activity.findNavController(viewId: Int): NavController {
    return if (this is FragmentActivity) {
        (supportFragmentManager.findFragmentById(viewId) as NavHostFragment).navController
    } else {
        Navigation.findNavController(this, viewId)
    }
}

fun Intent.isLaunchedFromHistory(): Boolean {
    // Masks out one flag bit; an intent with flags 0 returns false, and other bits set alongside
    // it do not change the result.
    return (flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
}
