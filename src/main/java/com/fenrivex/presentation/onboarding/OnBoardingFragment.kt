/*
 * Hosts the onboarding Compose screen in an edge-to-edge window: on view binding it hides the app
 * bar and bottom bar, makes the status bar transparent and lets content draw behind the system
 * bars. The screen is first composed without insets, and the first system-bar insets dispatched to
 * the decor view then recompose it with those insets. Skipping navigates onward only while this
 * screen is the current destination, and leaving the view restores the window's status bar for
 * later screens.
 */
package com.fenrivex.presentation.onboarding

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import onboarding.OnBoardingPresenter
import onboarding.ui.OnBoardingScreen
import onboarding.OnBoardingView
import app.util.getColorCompat
import app.util.openInBrowser

class OnBoardingFragment : BaseAppBarFragment<OnBoardingView, OnBoardingPresenter>(), OnBoardingView {

    private fun applyLightStatusBar() {
        val activity = requireActivity()
        WindowCompat.setDecorFitsSystemWindows(requireActivity().window, true)
        val windows = activity.window
        windows?.statusBarColor = requireContext().getColorCompat(2131099739)
    }

    private fun clearStatusBar() {
        val activity = requireActivity()
        WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)
        val windows = activity.window
        windows?.statusBarColor = Color.TRANSPARENT
    }

    // Applies the insets once, then removes the listener again
    private fun installInsetsListener() {
        ViewCompat.setOnApplyWindowInsetsListener(requireActivity().window.decorView) { _, insets ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            updateView(systemInsets)
            ViewCompat.setOnApplyWindowInsetsListener(
                requireActivity().window.decorView,
                null
            )
            insets
        }
    }

    private fun updateView(insets: Insets) {
        // Does nothing if the view is not yet created, is already destroyed, or is not the
        // ComposeView built in onCreateView.
        val composeView = view as? ComposeView ?: return
        composeView.setContent {
            OnBoardingScreen(
                appNavigator,
                presenter,
                insets
            )
        }
    }

    override fun openUrl(url: String) {
        requireContext().openInBrowser(url)
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        appBar.detachFromNavHost()
        bottomBar.hide()
        clearStatusBar()
        installInsetsListener()
    }

    override fun onSkip() {
        // Ignored when another destination is already current.
        if (isNavigationEnabled()) {
            findNavController().navigate(2131427492)
        }
    }

    override fun createPresenter(): OnBoardingPresenter = OnBoardingPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                OnBoardingScreen(appNavigator, presenter)
            }
        }

    override fun onDestroyView() {
        // Restored before the superclass teardown; the window belongs to the activity, so without
        // this the transparent, edge-to-edge setting would stay on for the next screen.
        applyLightStatusBar()
        super.onDestroyView()
    }

    override fun isNavigationEnabled(): Boolean {
        val navController = findNavController()
        // False when currentDestination is null, since null never equals the id.
        return navController.currentDestination?.id == 2131428224
    }
}
