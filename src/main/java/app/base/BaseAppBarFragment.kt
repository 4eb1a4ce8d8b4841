package app.base

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.core.clearSyntheticStack
import app.docviewer.navigation.DocumentNavigator
import app.fragment.BaseMvpFragment
import app.mvp.BasePresenter
import app.mvp.BaseView
import com.fenrivex.AppActivity
import com.fenrivex.AppContainer
import com.fenrivex.presentation.common.navigation.NavigationAppBarView

/**
 * rootAppBar, rootBottomBar and rootView are lateinit; touching them before u8 assigns them
 * throws.
 */
abstract class BaseAppBarFragment<V : BaseView, P : BasePresenter<V>> : BaseMvpFragment<V, P>() {

    protected lateinit var rootAppBar: NavigationAppBarView
    protected lateinit var rootBottomBar: MainBottomNav
    protected lateinit var rootView: View
    protected val appNavigator = AppContainer.getInstance().resources

    fun getAppServices(): DocumentNavigator = (Y8() as AppActivity).documentNavigator

    open fun hasCustomAppBar(): Boolean = false

    open fun shouldShowBottomBar(): Boolean = false

    override fun W7(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // While a bottom-bar item is selected, a fixed animation resource replaces the requested
        // transition.
        return if (rootBottomBar.isItemSelected()) {
            AnimationUtils.loadAnimation(Y8(), 2130772018)
        } else {
            super.W7(transit, enter, nextAnim)
        }
    }

    override fun l8() {
        super.l8()

        presenter?.onPause()
    }

    override fun q8() {
        super.q8()

        val activity = N6()

        // resetState runs on every call unless a subclass overrides keepsActivityState to return
        // true.
        if (!keepsActivityState() && activity is AppActivity) {
            activity.resetState()
        }

        presenter?.onResume()
    }

    override fun r8(outState: Bundle) {
        super.r8(outState)
    }

    protected open fun keepsActivityState() = false

    open fun isNavigationEnabled() = true

    abstract fun createPresenter(): P

    abstract fun onViewBound(view: View, savedInstanceState: Bundle?)

    /**
     * Every presenter creation also opens the next queued synthetic destination, and the presenter
     * is told whether one was opened.
     */
    final override fun providePresenter(): P {
        val presenter = createPresenter()
        val syntheticDestinationOpened = openNextSyntheticDestination()
        presenter.setOpenedSyntheticDestination(syntheticDestinationOpened)

        return presenter
    }

    final override fun u8(view: View, savedInstanceState: Bundle?) {
        val activity = Y8() as AppActivity
        rootAppBar = activity.binding.appBarView
        // Assigned before onViewBound so subclasses can use these views there; the app bar and
        // root view belong to the activity and are shared.
        rootBottomBar = MainBottomNav.create(this, savedInstanceState)
        rootView = activity.binding.appRootView
        onViewBound(view, savedInstanceState)
        super.u8(view, savedInstanceState)
    }

    // Opens the next queued destination from the arguments and passes the remaining queue on to it.
    private fun openNextSyntheticDestination(): Boolean {
        val argDestinations = R6()?.getIntegerArrayList("syntheticDestinations")
        val argDestinationsArgs = R6()?.getParcelableArrayList<Bundle>("syntheticDestinationsArgs")
        val destinationPosition = R6()?.getInt("destinationPosition", 0) ?: 0
        var syntheticDestinationOpened = false

        // With no list, or a position outside it, nothing opens and only the clearing below runs.
        if (argDestinations != null && destinationPosition >= 0 && destinationPosition < argDestinations.size) {
            syntheticDestinationOpened = true
            val navigationDestination = argDestinations[destinationPosition]
            val navigationDestinationArgs = Bundle()

            if (argDestinationsArgs != null) {
                // The args list must be indexed in step with the destination list and be at least
                // as long at this position.
                val argDestinationArgs = argDestinationsArgs[destinationPosition]

                if (argDestinationArgs != null) {
                    navigationDestinationArgs.putAll(argDestinationArgs)
                }
            }

            // The current arguments are added last, so they override same-named per-destination
            // keys and carry the queue forward; position 0 becomes 1 for the next fragment.
            navigationDestinationArgs.putAll(R6())
            navigationDestinationArgs.putInt("destinationPosition", destinationPosition + 1)

            val navController = androidx.navigation.fragment.a_2.findNavController(this)
            navController.navigate(navigationDestination, navigationDestinationArgs)
        }

        // Runs whether or not a destination was opened.
        R6()?.clearSyntheticStack()

        return syntheticDestinationOpened
    }

    open fun onFocusChanged(hasFocus: Boolean) {}
}
