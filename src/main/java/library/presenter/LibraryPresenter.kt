/*
 * Presents two Wi-Fi related switches. On attach it pushes the stored values into the view, and
 * the setters write user changes straight back to WifiSettings. It also calls openScreen on every
 * resume, after the base presenter's own handling, with screen and handler supplied for
 * ScreenTrackable.
 */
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
 * Each dependency defaults to the shared AppContainer instance, so callers may pass others.
 */
open class LibraryPresenter(
  private val settingsRepository: WifiSettings = AppContainer.instance.settingsRepository,
  private val analytics: ScreenHandler = AppContainer.instance.analytics,
  viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
  lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
  moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<LibraryView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor), ScreenTrackable {
  override val screen: ScreenName = ScreenName.SettingsScreen

  override fun onResume() {
    super.onResume()
    openScreen()
  }

  override fun attachView(view: LibraryView) {
    super.attachView(view)
    // The auto-update switch mirrors isWifiDownload and the notifications switch mirrors
    // isWifiReadOnly; setAutoUpdateEnabled and setWifiDownload write those same two settings.
    view?.setAutoUpdateChecked(settingsRepository.isWifiDownload())

    view?.setNotificationsChecked(settingsRepository.isWifiReadOnly())
  }

  fun setAutoUpdateEnabled(checked: Boolean) {
    settingsRepository.setWifiDownload(checked)
  }

  fun setWifiDownload(checked: Boolean) {
    settingsRepository.setWifiReadOnly(checked)
  }

  override val handler: ScreenHandler
    get() = analytics
}
