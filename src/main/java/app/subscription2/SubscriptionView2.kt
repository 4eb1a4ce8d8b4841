/*
 * The passive view that SubscriptionPresenter drives: the show methods pick which panel is
 * displayed for a mode, the open and navigate methods leave the screen, the error methods report
 * failures, and setLoading toggles progress. The presenter also passes the view itself into the
 * profile-switch and language-update interactors.
 */
package app.subscription2

import app.base.BaseView
import app.interactor.AccountLanguageListener
import app.util.AppMode

interface SubscriptionView2 : BaseView, AccountLanguageListener {
    fun showRegister()
    fun openRegistration()
    fun showReCkeckEmail()
    fun showCandyland()

    fun showAccessTrial(trialExpiredMode: AppMode)

    fun navigateToMain()
    fun showSelectProfile()

    fun setLoading(show: Boolean)

    fun showRetryDialog()

    fun showLimitedEditionExpired(groupName: String)
    fun showLimitedEditionBenefits()
    fun showPaymentReactivation(paymentMethod: String)

    fun showBuyLimitedEdition()
    fun showLimitedEditionReactivate()

    fun showHelp()
    fun showCpoExpired(externalUrl: String, internalTrackingUrl: String, groupName: String)
    fun showErrorMessage(message: String)
    fun showApiError(errorMessage: String)
    fun showConnectionError()
    fun showGenericError()

    fun openUrl(url: String)
    fun openGooglePlay()

}
