package library.presenter

import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.base.BasePresenter
import app.interactor.ConfigLoader
import app.lifecycle.LifecycleChecker
import app.search.viewmodel.SearchViewModel
import app.settings.WifiSettings
import com.fenrivex.AppContainer

/**
 * Every dependency defaults to AppContainer, so the presenter can be built without arguments. Pass
 * them explicitly to substitute them.
 */
open class LibraryPresenter(
  private val settingsRepository: WifiSettings = AppContainer.get().settingsRepository,
  private val analytics: ScreenHandler = AppContainer.get().analytics,
  viewDataRepository: SearchViewModel = AppContainer.get().viewDataRepository,
  lifecycleChecker: LifecycleChecker = AppContainer.get().lifecycleChecker,
  moveToForegroundInteractor: ConfigLoader = AppContainer.get().moveToForegroundInteractor
) : BasePresenter<LibraryView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor), ScreenTrackable {
  override val mainDispatcher: ScreenName = ScreenName.SettingsScreen

  override fun onResume() {
    super.onResume()
    // Runs on every resume, including returns from other screens, not only on the first open.
    openScreen()
  }

  override fun attachView(view: LibraryView) {
    // Super runs first so the view is attached before getView() is read. The toggles then show the
    // stored settings.
    super.attachView(view)
    getView()?.setAutoUpdateChecked(settingsRepository.isWifiDownload)

    getView()?.setNotificationsChecked(settingsRepository.isWifiReadOnly)
  }

  fun setAutoUpdateEnabled(checked: Boolean) {
    settingsRepository.isWifiDownload = checked
  }

  fun setWifiDownload(checked: Boolean) {
    settingsRepository.isWifiReadOnly = checked
  }

  override fun getAnalytics(): ScreenHandler {
    return analytics
  }
}
