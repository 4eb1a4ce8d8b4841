package location

import app.base.BaseView
import app.util.AppMode
import com.fenrivex.model.common.data.Location

/**
 * The location search screen a profile's location is picked on.
 */
interface LocationView : BaseView {
    fun setAppBarExpanded(expanded: Boolean)
    fun setQueryText(locationQueryText: String?)
    fun setupBackPressListener()
    fun clearSearchText()
    fun onLocationsLoaded(locations: List<Location>)
    fun hideLocations()
    fun showTrialExpired(mode: AppMode)
    fun openNextScreen()
}
