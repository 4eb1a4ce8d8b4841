/*
 * Drives the account settings screen. On first attach it calls openScreen from ScreenTrackable,
 * whose handler and screen properties supply the injected analytics handler and MyAccountScreen.
 * Every attach then recomputes whether the plan section is shown, from the stored user and config.
 * Click handlers forward to navigation or dialog methods on the view and do nothing while no view
 * is attached.
 */
package app.profile.presentation

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.base.BasePresenter
import app.interactor.ConfigLoader
import app.lifecycle.LifecycleChecker
import app.search.viewmodel.SearchViewModel
import app.tracking.helpUrl
import app.util.AppResources
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.defaultConfig
import com.fenrivex.model.common.data.emptyConfig
import com.fenrivex.model.common.data.isPlanExcluded

open class SettingsPresenter(
  private val resources: AppResources = AppContainer.instance.resources,
  private val userRepository: UserRepository = AppContainer.instance.userRepository,
  private val analytics: ScreenHandler = AppContainer.instance.analytics,
  viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
  lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
  moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) :
  BasePresenter<SettingsView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
  ScreenTrackable {

  private val router: ScreenName = ScreenName.MyAccountScreen

  override val handler: ScreenHandler get() = analytics

  override val screen: ScreenName get() = router

  override fun onFirstAttach() {
    super.onFirstAttach()
    openScreen()
  }

  override fun attachView(view: SettingsView) {
    super.attachView(view)

    // Runs on each attach, not just the first, so a reattached view gets visibility from the
    // current user and config.
    updatePlanVisibility()
  }

  private fun updatePlanVisibility() {
    val user = userRepository.user
    // An empty config falls back to the default one, so the exclusion check has plans to test.
    val config = userRepository.config
      .takeIf { it != emptyConfig() } ?: defaultConfig()

    // Shown when there is no subscription; with one, hidden only when its planId is excluded by
    // the config's plans.
    val visible = user.subscription == null ||
      !config.plans.isPlanExcluded(user.subscription.planId)

    view?.setPlanSectionVisible(visible)
  }

  fun onPersonalDetailsClicked() {
    view?.navigateToPersonalDetails()
  }

  fun onHelpClicked() {
    val url = resources.getVersionName().helpUrl()
    view?.openUrl(url)
  }

  fun onEmailClicked() {
    view?.navigateToEmail()
  }

  fun onPasswordClicked() {
    view?.navigateToPassword()
  }

  fun onSubscriptionClicked() {
    view?.navigateToSubscriptionAndPayment()
  }

  fun onDeleteAccountClicked() {
    view?.showDeleteConfirmation()
  }

  fun onRestorePurchaseClicked() {
    view?.showRestorePurchasesDialog()
  }
}
