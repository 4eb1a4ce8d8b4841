package app.profile.presentation

import app.base.BaseView

interface SettingsView : BaseView {
  /**
   * Opens the given URL.
   */
  fun openUrl(url: String)

  fun showLogoutConfirmation()

  fun showDeleteConfirmation()

  fun showRestorePurchasesDialog()

  fun showTerms()

  fun showPrivacyPolicy()

  /**
   * Set each time the view is attached.
   */
  fun setPlanSectionVisible(show: Boolean)
}
