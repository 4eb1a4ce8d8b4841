package com.fenrivex.core.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.util.isTablet
import com.fenrivex.AppContainer
import java.util.Locale

/**
 * Window and configuration helpers of the full-screen PDFTron player.
 */
object ActivityUtils {

    fun isTablet(context: Context): Boolean = context.isTablet()

    /**
     * With showSystemBars false the status bar is hidden for reading (it shows again on a swipe);
     * true brings it back.
     */
    fun updateWindowState(activity: Activity, showSystemBars: Boolean) {
        val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        WindowCompat.setDecorFitsSystemWindows(activity.window, showSystemBars)
        if (showSystemBars) {
            controller.show(WindowInsetsCompat.Type.statusBars())
        } else {
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.statusBars())
        }
    }

    /** Keeps the app's chosen language in a configuration the activity applies over its own. */
    fun adjustConfiguration(activity: Activity, configuration: Configuration?) {
        configuration?.setLocale(Locale(AppContainer.instance.resources.getAppId()))
    }
}
