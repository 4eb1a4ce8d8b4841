package app.upgrade.presenter

import app.base.BaseView
import app.util.AppMode

/**
 * The upgrade-subscription screen, shown when the user's plan has to be upgraded.
 */
interface UpgradeSubscriptionView : BaseView {
    fun navigateBack()
    fun navigateToTrialExpired(mode: AppMode)
    fun openChangeSubscriptionUrl()
}
