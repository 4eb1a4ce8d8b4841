/*
 * Declares what a country-selection screen must offer to whatever drives it: loading and refresh
 * indicators, errors and messages, navigation, and reads of the selected and default country. It
 * also extends BaseView and AccountLanguageListener, so an implementer provides their members as
 * well.
 */
package app.countries

import app.base.BaseView
import app.interactor.AccountLanguageListener

/**
 * Presents the list of countries.
 */
interface CountrySelectionView : BaseView, AccountLanguageListener {

    fun hideLoading()
    fun showProviderError(providerNameResId: String)
    fun hideKeyboard()
    fun showMessage(message: String)
    fun scrollToTop()

    /**
     * Shows the countries.
     *
     * @param countries the default country and the list of countries.
     */
    fun showCountries(countries: CountryViewData)

    fun showEmptyState()

    fun showNetworkError(message: String)
    fun restartApp()
    fun showErrorDialog(message: String)
    fun enableSearch()
    fun reloadContent()
    fun showCountryPicker()
    fun showSnackbar(message: String)
    fun setToolbarVisible(enable: Boolean)
    fun clearCache()
    fun showRetryButton()
    fun finishScreen()
    fun refreshList()
    fun openSettings()
    fun setLoadingVisible(show: Boolean)

    fun showProgress()

    fun showWarning(message: String)

    /**
     * Lets the caller check connectivity through the screen before choosing between loading and an
     * error state.
     */
    fun isNetworkAvailable(): Boolean

    fun navigateBack()
    fun showContent()
    fun setEnabled(show: Boolean)
    fun onBackPressed()
    fun openPrivacyPolicy()
    /**
     * The selected country's iso and name are read back from the screen, which holds the current
     * choice.
     */
    fun getSelectedCountryIso(): String
    fun dismissDialog()
    fun openUrl(url: String)
    fun getSelectedCountryName(): String
    fun onRetry()
    fun clearSelection()
    fun openNextScreen()
    fun showToast(message: String)
    fun getDefaultCountryIso(): String
    fun setRefreshing(show: Boolean)
}
