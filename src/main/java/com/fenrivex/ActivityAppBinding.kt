/*
 * Inflates activity_app and looks up its three named children once, so the activity can hand them
 * out without further lookups.
 */
package com.fenrivex

import android.view.LayoutInflater
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.fenrivex.presentation.common.navigation.NavigationAppBarView
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Views of activity_app, looked up once: the root, the app bar, the nav host container and the
 * bottom navigation.
 */
class ActivityAppBinding private constructor(
    val appRootView: CoordinatorLayout,
    val appBarView: NavigationAppBarView,
    val appNavHostContainerView: View,
    val appBottomNavigationView: BottomNavigationView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityAppBinding {
            // With no parent given, the caller must set the root as content; the cast fails unless
            // the layout's root is a CoordinatorLayout.
            val root = inflater.inflate(R.layout.activity_app, null, false) as CoordinatorLayout
            // requireViewById throws when an id is missing, so a broken layout fails here at
            // creation.
            return ActivityAppBinding(
                root,
                ViewCompat.requireViewById<NavigationAppBarView>(root, R.id.appBarView),
                ViewCompat.requireViewById<View>(root, R.id.nav_host),
                ViewCompat.requireViewById<BottomNavigationView>(root, R.id.appBottomNavigationView),
            )
        }
    }
}
