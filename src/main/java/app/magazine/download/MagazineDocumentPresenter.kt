/*
 * Loads a magazine document over the network and uses the label returned with it to pick an
 * outcome: an access mode, a trial prompt, the document's group, or opening the reader.
 * loadMagazine fetches on the IO scheduler and hands results to handleResponse on the main thread.
 * Any label that handleResponse does not list falls through to checkNetworkAndOpen, which checks
 * whether reading is allowed on the current connection.
 */
package app.magazine.download

import app.connectivity.ConnectionStatus
import app.connectivity.SettingsMode
import app.dto.Labeled
import app.error.toError
import app.interactor.DocumentAccessResolver
import app.interactor.GetMagazineDocumentFromNetworkInteractor
import app.magazine.fromMagazineDocument
import app.magazine.MagazineReaderParams
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.subscribeBy
import app.util.ActiveMode
import app.util.ErrorMode
import app.util.LoadingMode
import app.util.ReadyMode
import app.util.RestoredMode
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.MagazineDocument

/**
 * Both collaborators default to AppContainer instances when they are not passed in.
 */
open class MagazineDocumentPresenter(
    getMagazineDocumentFromNetworkInteractor: GetMagazineDocumentFromNetworkInteractor = AppContainer.instance.getMagazineDocumentFromNetworkInteractor,
    checkNetworkSettingsInteractor: DocumentAccessResolver = AppContainer.instance.checkNetworkSettingsInteractor) {

  private val getMagazineDocumentFromNetworkInteractor = getMagazineDocumentFromNetworkInteractor
  private val checkNetworkSettingsInteractor = checkNetworkSettingsInteractor

  /**
   * The status is read in SettingsMode.READ for the magazine's id and URL. In the two
   * restricted-network cases, the warning gets a lambda that calls openMagazine with the same
   * params, so opening is left to that warning's continue action.
   */
  private fun checkNetworkAndOpen(magazineParams: MagazineReaderParams, viewDelegate: MagazineViewDelegate) {
    val status = checkNetworkSettingsInteractor.getAccessState(
        magazineParams.id,
        magazineParams.documentUrl,
        SettingsMode.READ).status
    when (status) {
      ConnectionStatus.AVAILABLE -> viewDelegate.openMagazine(magazineParams)
      ConnectionStatus.RESTRICTED_ON_METERED_NETWORK -> viewDelegate.showMeteredNetworkWarning { viewDelegate.openMagazine(magazineParams) }
      ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> viewDelegate.showMobileNetworkWarning { viewDelegate.openMagazine(magazineParams) }
      ConnectionStatus.RESTRICTED_NO_CONNECTION -> viewDelegate.showNoConnection()
    }
  }

  /**
   * Loading is cleared before branching, so every successful response ends the loading state
   * whichever branch runs. Both subscription codes map to ErrorMode, and the two registration
   * codes share the trial prompt. A label matching no listed code converts the document with
   * fromMagazineDocument and goes through checkNetworkAndOpen.
   */
  private fun handleResponse(magazineResponse: Labeled<MagazineDocument>,
                             delegate: MagazineDocumentDelegate,
                             viewDelegate: MagazineViewDelegate) {
    viewDelegate.setLoading(false)
    val document = magazineResponse.value
    val label = magazineResponse.label2
    when (label) {
      ErrorCode.CANDYLAND_BUY_SUBSCRIPTION.value -> viewDelegate.showAccessMode(ErrorMode)
      ErrorCode.CANDYLAND_BUY_SUBSCRIPTION_ALT.value -> viewDelegate.showAccessMode(ErrorMode)
      ErrorCode.CANDYLAND_REGISTER.value,
      ErrorCode.LIMITED_EDITION_GUEST_MUST_REGISTER.value -> viewDelegate.showTrialPrompt()
      ErrorCode.CANDYLAND_CONFIRM_EMAIL.value -> viewDelegate.showAccessMode(ActiveMode)
      // Only this case hands the document's group to the owner delegate instead of the view.
      ErrorCode.LIMITED_EDITION_PAYING_USER_PERIOD_EXPIRED.value -> delegate.onGroupLoaded(document.group)
      ErrorCode.LIMITED_EDITION_DOI_MUST_SUBSCRIBE.value -> viewDelegate.showAccessMode(LoadingMode)
      ErrorCode.LIMITED_EDITION_NON_RENEWING_PLAN_EXPIRED.value -> viewDelegate.showAccessMode(ReadyMode)
      ErrorCode.LIMITED_EDITION_NOT_RENEWING_PLAN.value -> viewDelegate.showAccessMode(RestoredMode)
      else -> checkNetworkAndOpen(document.fromMagazineDocument(), viewDelegate)
    }
  }

  /**
   * Errors are converted with toError and sent to the owner. The returned Disposable is also added
   * to delegate.lifecycle, so clearing that composite cancels a pending load.
   */
  open fun loadMagazine(magazineId: String, delegate: MagazineDocumentDelegate, viewDelegate: MagazineViewDelegate): Disposable {
    return getMagazineDocumentFromNetworkInteractor.getMagazineDocument(magazineId)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            { error -> delegate.onError(error.toError()) },
            { document -> handleResponse(document, delegate, viewDelegate) }
        ).addTo(delegate.lifecycle)
  }
}
