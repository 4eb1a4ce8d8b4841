/*
 * Declares what the presenter can ask of the screen: showing and editing details, field-specific
 * validation errors, loading and Save-button state, unsaved-change prompts, the country picker,
 * error, maintenance and retry displays, and navigation.
 */
package app.personaldetails

import app.base.BaseView
import app.util.AppMode

interface PersonalDetailsView : BaseView {
    fun showUnknownError()
    fun showMaintenanceError()
    fun showInvalidFirstNameError()
    fun showInvalidLastNameError()
    fun showInvalidAddressError()
    fun showInvalidPostcodeError()
    fun showInvalidCityError()
    fun showPersonalDetails(data: PersonalDetailsViewData)
    fun setCountryName(countryName: String)
    fun showUnsavedChanges()
    fun showViewMode()
    fun showEditableDetails()
    fun clearErrors()
    fun setSaveEnabled(enable: Boolean)
    fun showConnectionRetry()
    fun setLoading(show: Boolean)
    fun onUpdateFinished()
    fun showMaintenanceScreen()
    fun showNoConnectionError()
    fun showGenericError()
    fun showCountryPicker()
    fun showExternalLoginError()
    fun navigateToTrialExpired(mode: AppMode)
    fun navigateToPlans()
}
