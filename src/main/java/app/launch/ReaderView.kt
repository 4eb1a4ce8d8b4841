package app.launch

import app.deeplink.DeepLinkParams
import app.interactor.AccountLanguageListener
import app.interactor.ReaderNavigator
import base.BaseView
import settings.Language

/**
 * Reader screen contract. It also takes account language changes and navigation through the
 * inherited interfaces.
 */
interface ReaderView : BaseView, AccountLanguageListener, ReaderNavigator {

    fun showLoading()

    fun showPrompt()

    fun showMessage(message: String)

    fun showErrorMessage(message: String)

    fun setPageNumber(value: Int)

    fun hideToolbar()

    fun showNavigation()

    fun finishScreen()

    fun resetView()

    fun handleDeepLink(deepLinkParams: DeepLinkParams?)

    fun setLanguage(accountLanguage: Language)

    fun setProgressVisible(isVisible: Boolean)

}
