/*
 * Provides a base MVP fragment that binds the activity's app bar, root view and a bottom nav, and
 * forwards pause and resume to the presenter. When the presenter is created, the fragment also
 * replays a queue of navigation destinations stored in its arguments. It navigates to the
 * destination at the current position, passes the rest of the queue on, and tells the presenter
 * whether it moved on. On resume the activity state is reset unless a subclass keeps it.
 */
package app.base

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.navigation.fragment.NavHostFragment
import app.core.clearSyntheticStack
import app.docviewer.navigation.DocumentNavigator
import app.fragment.BaseMvpFragment
import com.fenrivex.AppActivity
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.presentation.common.navigation.NavigationAppBarView

/**
 * appBar, bottomBar and rootView are lateinit; touching them before onViewCreated assigns them
 * throws.
 */
abstract class BaseAppBarFragment<V : BaseView, P : BasePresenter<V>> : BaseMvpFragment<V, P>() {

    protected lateinit var appBar: NavigationAppBarView
    protected lateinit var bottomBar: MainBottomNav
    protected lateinit var rootView: View
    protected val appNavigator = AppContainer.instance.resources

    /**
     * This casts the host activity, so it throws if the fragment is detached or the host is not an
     * AppActivity.
     */
    val appServices: DocumentNavigator
        get() = (requireActivity() as AppActivity).documentNavigator

    open fun hasCustomAppBar(): Boolean = false

    open fun onBackPressed(): Boolean = false

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // While a bottom nav item is selected, the transition is replaced with the no_animation
        // resource.
        return if (bottomBar.isItemSelected()) {
            AnimationUtils.loadAnimation(requireContext(), R.anim.no_animation)
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onPause() {
        super.onPause()

        presenter?.onPause()
    }

    override fun onResume() {
        super.onResume()

        val activity = this.activity

        // The reset runs on every resume unless a subclass returns true from keepsActivityState; a
        // host that is not an AppActivity skips it.
        if (!keepsActivityState() && activity is AppActivity) {
            activity.resetState()
        }

        presenter?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    protected open fun keepsActivityState() = false

    open fun isNavigationEnabled() = true

    abstract fun createPresenter(): P

    abstract fun onViewBound(view: View, savedInstanceState: Bundle?)

    /**
     * This is final so that queued navigation always runs as a side effect of presenter creation;
     * subclasses supply createPresenter instead.
     */
    final override fun providePresenter(): P {
        val presenter = createPresenter()
        val syntheticDestinationOpened = openNextSyntheticDestination()
        presenter.setOpenedSyntheticDestination(syntheticDestinationOpened)

        return presenter
    }

    /**
     * The lateinit fields are assigned before onViewBound, so subclasses can use appBar, bottomBar
     * and rootView there.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity() as AppActivity
        appBar = activity.binding.appBarView
        bottomBar = MainBottomNav.create(this, savedInstanceState)
        rootView = activity.binding.appRootView
        onViewBound(view, savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
    }

    // Opens the next queued destination from the arguments and passes the remaining queue on to it.
    private fun openNextSyntheticDestination(): Boolean {
        // The queue holds a list of destination ids and a parallel list of argument bundles; the
        // position defaults to 0 when the arguments are missing.
        val argDestinations = arguments?.getIntegerArrayList("syntheticDestinations")
        val argDestinationsArgs = arguments?.getParcelableArrayList<Bundle>("syntheticDestinationsArgs")
        val destinationPosition = arguments?.getInt("destinationPosition", 0) ?: 0
        var syntheticDestinationOpened = false

        // A position outside the list means the queue is used up; for example, position 3 with
        // three destinations opens nothing.
        if (argDestinations != null && destinationPosition >= 0 && destinationPosition < argDestinations.size) {
            syntheticDestinationOpened = true
            val navigationDestination = argDestinations[destinationPosition]
            val navigationDestinationArgs = Bundle()

            if (argDestinationsArgs != null) {
                val argDestinationArgs = argDestinationsArgs[destinationPosition]

                if (argDestinationArgs != null) {
                    navigationDestinationArgs.putAll(argDestinationArgs)
                }
            }

            // This fragment's arguments are copied after the per-destination bundle, so they win
            // on duplicate keys, and they carry both queue lists forward.
            navigationDestinationArgs.putAll(arguments)
            // For a queue [a, b] at position 0, this opens a at position 1; a then opens b at
            // position 2, and b opens nothing.
            navigationDestinationArgs.putInt("destinationPosition", destinationPosition + 1)

            val navController = NavHostFragment.findNavController(this)
            navController.navigate(navigationDestination, navigationDestinationArgs)
        }

        // This runs on every call, whether or not a destination was opened.
        arguments?.clearSyntheticStack()

        return syntheticDestinationOpened
    }

    open fun onFocusChanged(hasFocus: Boolean) {}
}
