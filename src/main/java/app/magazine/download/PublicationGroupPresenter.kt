/*
 * Hides or reveals a publication group for the current profile, gated by the user's access level.
 * checkAccess reads the access level first: trial users get a prompt, and everyone else goes to
 * revealIfAllowed. That method reveals a group only if the lists repository reports it as hidden;
 * otherwise it shows the restricted-group view. Hide and reveal calls run on the IO scheduler,
 * report on the main thread, and keep their subscription both in the disposable field and in the
 * owner's lifecycle.
 */
package app.magazine.download

import account.remote.UserRepository
import app.error.toError
import app.interactor.AccessModeInteractor
import app.interactor.HideGroupInteractor
import app.interactor.UnfollowGroupInteractor
import app.magazine.repository.DocumentListsRepository
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.subscribeBy
import com.fenrivex.AppContainer
import settings.AccessLevel

open class PublicationGroupPresenter(listsRepository: DocumentListsRepository = AppContainer.instance.listsRepository,
                                     userRepository: UserRepository = AppContainer.instance.userRepository,
                                     hidePublicationGroupInteractor: HideGroupInteractor = AppContainer.instance.hidePublicatioGroupInteractor,
                                     revealPublicationGroupInteractor: UnfollowGroupInteractor = AppContainer.instance.revealPublicationGroupInteractor,
                                     getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor
) {

  private val listsRepository = listsRepository
  private val userRepository = userRepository
  private val hidePublicationGroupInteractor = hidePublicationGroupInteractor
  private val revealPublicationGroupInteractor = revealPublicationGroupInteractor
  private val getAccessModeInteractor = getAccessModeInteractor
  /**
   * Holds the latest hide or reveal subscription; revealIfAllowed disposes it before starting
   * another.
   */
  private var disposable: Disposable? = null
  /**
   * Holds TRIAL_ACCESS until checkAccess overwrites it with the interactor's value.
   */
  private var accessMode: AccessLevel = AccessLevel.TRIAL_ACCESS

   /**
    * Disposal happens before the hidden check, so a pending hide or reveal is cancelled even when
    * the group is not hidden and only the restricted view is shown.
    */
   private fun revealIfAllowed(publicationGroupId: Long, delegate: PublicationGroupDelegate, viewDelegate: PublicationGroupViewDelegate) {
    disposable?.dispose()
    if (listsRepository.isHidden(publicationGroupId)) {
      revealGroup(publicationGroupId, delegate)
    } else {
      viewDelegate.showRestrictedGroup(publicationGroupId)
    }
  }

  /**
   * Revealing goes through the interactor's unfollowGroup with the current profile id. Success
   * calls onGroupRevealed, and failure passes the converted error to onError.
   */
  private fun revealGroup(publicationGroupId: Long, delegate: PublicationGroupDelegate) {
    val userId = userRepository.currentProfile.id
    val completable = revealPublicationGroupInteractor.unfollowGroup(publicationGroupId, userId)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    disposable = completable.subscribeBy(
        { error -> delegate.onError(error.toError()) },
        { delegate.onGroupRevealed() }
    ).addTo(delegate.lifecycle)
  }

  /**
   * On success, the same publicationGroupId is reported back through onGroupHidden.
   */
  open fun hideGroup(publicationGroupId: Long, delegate: PublicationGroupDelegate) {
    val userId = userRepository.currentProfile.id
    val completable = hidePublicationGroupInteractor.hideGroup(publicationGroupId, userId)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    disposable = completable.subscribeBy(
        { error -> delegate.onError(error.toError()) },
        { delegate.onGroupHidden(publicationGroupId) }
    ).addTo(delegate.lifecycle)
  }

  open fun checkAccess(publicationGroupId: Long, delegate: PublicationGroupDelegate, viewDelegate: PublicationGroupViewDelegate) {
    accessMode = getAccessModeInteractor.getAccessMode()
    if (accessMode.isTrial) {
      viewDelegate.showTrialPrompt()
    } else {
      revealIfAllowed(publicationGroupId, delegate, viewDelegate)
    }
  }

}
