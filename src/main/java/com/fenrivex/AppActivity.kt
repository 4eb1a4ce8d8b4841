package com.fenrivex

import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.core.showLogin
import app.docviewer.navigation.DocumentNavigator
import app.util.setAdaptiveOrientation
import com.fenrivex.presentation.profiles.ProfileSelectionPresenter.ProfileModes.ProfileMode
import com.fenrivex.presentation.profiles.ProfilesFragment

/**
 * The app's single activity: hosts the navigation graph in R.id.nav_host, with the app bar above
 * it and the bottom navigation below, which the fragments take from [binding].
 * The extras of the launching intent (a synthetic stack, see withSyntheticStack) become the
 * arguments of the start destination; a deep link is read by the splash screen from the intent.
 */
class AppActivity : AppCompatActivity() {

    lateinit var binding: ActivityAppBinding
        private set

    /**
     * Opens documents in the reader; the container builds a new navigator on each read.
     */
    val documentNavigator: DocumentNavigator
        get() = AppContainer.instance.documentNavigator

    /**
     * Run by the container once an expired session has been cleared: sign in again.
     */
    private val sessionExpiredAction: () -> Unit = { showLogin(reAuthentication = true) }

    /**
     * Run by the API delegate (off the main thread) when the selected profile was deleted: choose
     * another profile, with the inactive-profile error shown.
     */
    private val inactiveProfileAction: () -> Unit = {
        runOnUiThread {
            (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController.navigate(
                R.id.nav_profiles,
                ProfilesFragment.newArgs(ProfileMode.SELECT, showInactiveProfileError = true)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setAdaptiveOrientation(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)

        binding = ActivityAppBinding.inflate(layoutInflater)
        setContentView(binding.appRootView)
        binding.appBarView.bindNavHost()

        // Set on every creation: after a recreation the controller restores its back stack onto it.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        navHost.navController.setGraph(R.xml.navigation_graph, intent.extras)

        AppContainer.instance.setActivity(this)
        AppContainer.instance.setNavigationAction(sessionExpiredAction)
        AppContainer.instance.setPendingNavigationAction(inactiveProfileAction)
    }

    override fun onDestroy() {
        if (::binding.isInitialized) {
            binding.appBarView.unbindNavHost()
        }
        AppContainer.instance.clearOtherNavigationAction(sessionExpiredAction)
        AppContainer.instance.clearNavigationAction(inactiveProfileAction)
        super.onDestroy()
    }

    /**
     * Puts back the window state a screen may have changed (the soft input mode that sign-in and
     * profile editing set), for screens that do not keep it.
     */
    fun resetState() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }
}
