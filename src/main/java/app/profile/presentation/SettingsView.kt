/*
 * Screen contract for account settings, driven by SettingsPresenter: navigation targets, dialogs,
 * URL opening and toggling the plan section.
 */
package app.profile.presentation

import app.base.BaseView
import app.util.AppMode

interface SettingsView : BaseView {
  /**
   * Opens the given URL.
   */
  fun openUrl(url: String)

  fun navigateToPersonalDetails()

  fun navigateToEmail()

  fun navigateToPassword()

  fun navigateToSubscriptionAndPayment()

  fun navigateToTrialExpired(appMode: AppMode)

  fun showDeleteConfirmation()

  fun showRestorePurchasesDialog()

  fun setPlanSectionVisible(show: Boolean)
}
