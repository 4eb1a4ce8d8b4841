/*
 * Declares the screen operations a reader presenter drives: loading, prompts, messages, errors,
 * page number, toolbar, navigation, deep links, language and progress, on top of the inherited
 * contracts.
 */
package app.launch

import app.deeplink.DeepLinkParams
import app.interactor.AccountLanguageListener
import app.interactor.ReaderNavigator
import app.base.BaseView
import settings.Language2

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

    fun setLanguage(accountLanguage: Language2)

    fun setProgressVisible(isVisible: Boolean)

}
