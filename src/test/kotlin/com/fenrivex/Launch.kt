package com.fenrivex

import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import screens.Screens

/**
 * Starts AppActivity as the launcher does (or with [intent]) on a device that is [online], after
 * androidx.startup's provider from the manifest has run (Robolectric installs no providers); answers
 * the notification permission prompt the splash asks on phones (the user declines) and runs until
 * the splash has routed and the next screen shows its texts.
 */
fun launchApp(intent: Intent? = null, online: Boolean = true): AppActivity {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.fenrivex.androidx-startup")
    if (online) goOnline()

    var activity = start(intent)
    // A route that restarts the app (a language change, a sign-in again) finishes this activity and starts the next.
    fun follow() { if (activity.isFinishing) shadowOf(activity).nextStartedActivity?.let { activity = start(it) } }
    Screens.runUntil { follow(); !activity.isFinishing && Screens.destination(activity)?.id != R.id.splash_nav }
    // Calls still running when the route was taken may restart it again (an expired session
    // answers each of them): follow until the app has been quiet for two seconds.
    var quietSince = System.currentTimeMillis()
    Screens.runUntil(8_000) {
        val before = activity
        follow()
        if (activity !== before) quietSince = System.currentTimeMillis()
        System.currentTimeMillis() - quietSince > 2_000
    }
    Screens.runUntil(3_000) { Screens.texts(activity).isNotEmpty() }
    return activity
}

/**
 * The device's active network reaches the internet over Wi-Fi, validated (Robolectric's default
 * network has no capabilities), and the app's network listeners hear of it.
 */
fun goOnline() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
}

private val started = mutableListOf<ActivityController<AppActivity>>()

/**
 * Closes every activity launchApp started, as leaving the app does: the app's singletons (and
 * ProcessLifecycleOwner's observers) outlive a test in this JVM, so screens left open would still
 * answer the next test's app coming to the foreground.
 */
fun closeApp() {
    started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    started.clear()
    Screens.runUntil(1_000) { false }
}

private fun start(intent: Intent?): AppActivity {
    val activity = Robolectric.buildActivity(AppActivity::class.java, intent).also { started += it }.setup().get()
    shadowOf(activity).lastRequestedPermission?.let {
        activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
    }
    return activity
}
