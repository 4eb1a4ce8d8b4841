package app.home2

import app.base.BaseView
import app.interactor.AccountLanguageListener
import app.util.AppMode
import settings.Language2

/**
 * The home screen: its tabs, the account language (the app restarts when it changes), the
 * profile avatar in the app bar and the downloads and my-kiosk tabs of the bottom bar.
 */
interface HomeView : BaseView, AccountLanguageListener {
    fun navigateToRubrics()
    fun navigateToSettings()
    fun showTrialExpired(mode: AppMode)
    fun showTabs(items: List<HomeTabItem>)
    fun showNotification(url: String?, showBadge: Boolean)
    fun startRefreshing()
    fun stopRefreshing()
    fun showLoading()
    fun hideLoading()
    fun selectLanguage(language: Language2)
}
