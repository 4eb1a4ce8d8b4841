package app.profile.presentation

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.base.BasePresenter
import app.interactor.ConfigLoader
import app.lifecycle.LifecycleChecker
import app.search.viewmodel.SearchViewModel
import app.tracking.deleteAccountUrl
import app.util.AppResources
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.defaultConfig
import com.fenrivex.model.common.data.emptyConfig
import com.fenrivex.model.common.data.isPlanExcluded

open class SettingsPresenter(
  private val resources: AppResources = AppContainer.component.appResources,
  private val userRepository: UserRepository = AppContainer.component.userRepository,
  private val analytics: ScreenHandler = AppContainer.component.analytics,
  viewDataRepository: SearchViewModel = AppContainer.component.viewDataRepository,
  lifecycleChecker: LifecycleChecker = AppContainer.component.lifecycleChecker,
  moveToForegroundInteractor: ConfigLoader = AppContainer.component.moveToForegroundInteractor
) :
  BasePresenter<SettingsView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
  ScreenTrackable {

  private val router: ScreenName = ScreenName.MyAccountScreen

  override fun getHandler() = analytics

  override fun getScreen() = router

  override fun onInitialize() {
    super.onInitialize()
    openScreen()
  }

  override fun attachView(view: SettingsView) {
    super.attachView(view)

    // Recomputed on each attach, so the plan section follows the current user and config.
    updatePlanVisibility()
  }

  private fun updatePlanVisibility() {
    val user = userRepository.user
    // An empty config is treated as missing and replaced by the default, so plan exclusion is
    // never checked against an empty plan list.
    val config = userRepository.config
      .takeIf { it != emptyConfig() } ?: defaultConfig()

    // The section is shown to users without a subscription and hidden only when their subscribed
    // plan is excluded.
    val visible = user.subscription == null ||
      !isPlanExcluded(config.plans, user.subscription.planId)

    view?.setPlanSectionVisible(visible)
  }

  fun onLogoutClicked() {
    view?.showLogoutConfirmation()
  }

  fun onHelpClicked() {
    val url = deleteAccountUrl(resources.versionName)
    view?.openUrl(url)
  }

  fun onPrivacyPolicyClicked() {
    view?.showPrivacyPolicy()
  }

  fun onTermsClicked() {
    view?.showTerms()
  }

  fun onDeleteAccountClicked() {
    view?.showDeleteConfirmation()
  }

  fun onRestorePurchasesClicked() {
    view?.showRestorePurchasesDialog()
  }
}
