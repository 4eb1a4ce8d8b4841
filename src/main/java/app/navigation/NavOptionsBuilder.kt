/*
 * Collects navigation options in fields, then copies them into a NavOptions.Builder when build is
 * called. Animation settings go to that builder at once, while pop-up target, single-top and
 * restore-state values wait for build. Setting a pop-up target resets the inclusive flag, so
 * inclusive must be set after the target, as popUpTo does.
 */
package app.navigation

import androidx.navigation.AnimBuilder
import androidx.navigation.NavOptions
import androidx.navigation.PopUpToBuilder
import kotlin.reflect.KClass

public class NavOptionsBuilder {
    private val builder = NavOptions.Builder()
    
    private var popUpToRouteObject: Any? = null
    
    private var popUpToSaveState = false
    
    private var restoreState = false
    
    private var popUpToRoute: String? = null
    
    private var popUpToClass: KClass<*>? = null
    
    private var popUpToInclusive = false
    
    private var launchSingleTop = false
    
    /**
     * Stays -1 unless setPopUpToId or popUpTo changes it; build passes it on when no route, class
     * or route object is set.
     */
    private var popUpToId = -1
    
    private fun setPopUpToRoute(route: String?) {
        if (route != null) {
            // A non-null blank route throws IllegalArgumentException; null leaves every field as
            // it was.
            require(!route.isBlank()) { "Cannot pop up to an empty route" }
            this.popUpToRoute = route
            this.popUpToInclusive = false
        }
    }

    public fun setLaunchSingleTop(value: Boolean) {
        this.launchSingleTop = value
    }

    public fun setRestoreState(value: Boolean) {
        this.restoreState = value
    }

    public fun setPopUpToId(value: Int) {
        this.popUpToId = value
        this.popUpToInclusive = false
    }

    public fun anim(animBuilder: AnimBuilder.() -> Unit) {
        val animBuilderInstance = AnimBuilder().apply(animBuilder)
        builder.setEnterAnim(animBuilderInstance.enter)
            .setExitAnim(animBuilderInstance.exit)
            .setPopEnterAnim(animBuilderInstance.popEnter)
            .setPopExitAnim(animBuilderInstance.popExit)
    }

    public fun popUpTo(
        id: Int,
        popUpToBuilder: PopUpToBuilder.() -> Unit,
    ) {
        setPopUpToId(id)
        setPopUpToRoute(null)
        val popUpToBuilderInstance = PopUpToBuilder().apply(popUpToBuilder)
        // Set after setPopUpToId, which cleared it, so the block's value wins; for popUpTo(5) {
        // inclusive = true } build gets id 5 with inclusive true.
        this.popUpToInclusive = popUpToBuilderInstance.inclusive
        this.popUpToSaveState = popUpToBuilderInstance.saveState
    }

    public fun build(): NavOptions = builder.apply {
        // Inside apply these calls resolve to NavOptions.Builder's own setters, not this class's
        // methods of the same name.
        setLaunchSingleTop(launchSingleTop)
        setRestoreState(restoreState)
        val route = popUpToRoute
        val klass = popUpToClass
        val routeObject = popUpToRouteObject
        if (route != null) {
            setPopUpTo(route, popUpToInclusive, popUpToSaveState)
        } else if (klass != null) {
            setPopUpTo(klass, popUpToInclusive, popUpToSaveState)
        } else if (routeObject != null) {
            setPopUpTo(routeObject, popUpToInclusive, popUpToSaveState)
        } else {
            setPopUpTo(popUpToId, popUpToInclusive, popUpToSaveState)
        }
    }.build()
}
