/*
 * Decides what a follow tap does and runs the follow or unfollow request. onFollowClicked reads
 * the access mode first, then shows a trial prompt, shows subscription state when the libraries
 * report no active subscription, or toggles following based on the lists repository. Requests run
 * on the IO scheduler and deliver results on the main thread to the FollowCallback. Only one
 * request is kept at a time; the earlier one is disposed before another starts. Dependencies
 * default to the app container's instances and can be passed in instead.
 */
package app.magazine.download

import account.remote.UserRepository
import app.interactor.AccessModeInteractor
import app.interactor.FollowGroupInteractor
import app.interactor.FollowGroupInteractor2
import app.interactor.SubscriptionStatusProvider
import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import app.util.ErrorMode
import app.util.PaymentReactivationMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.isNoActiveSubscription
import errors.ErrorMapper
import settings.AccessLevel

open class FollowPresenter(
    private val followInteractor: FollowGroupInteractor2 = AppContainer.instance.followInteractor,
    private val unfollowInteractor: FollowGroupInteractor = AppContainer.instance.unfollowInteractor,
    private val listsRepository: DocumentListsRepository = AppContainer.instance.listsRepository,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val librariesRepository: LibraryDataSource = AppContainer.instance.librariesRepository,
    private val getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor,
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.instance.getSubscriptionStateInteractor
) {
    /**
     * Holds the latest request; disposing it before a new one starts means only the most recent
     * tap's result reaches the callback.
     */
    private var subscription: Disposable? = null
    /**
     * Refreshed at the start of onFollowClicked and read by needsSubscription during the same
     * click.
     */
    private var accessMode: AccessLevel = AccessLevel.TRIAL_ACCESS

    private fun toggleFollow(publicationGroupId: Long, delegate: FollowCallback) {
        // The local follow state picks the direction: a followed group is unfollowed, and any
        // other group is followed.
        if (listsRepository.isFollowing(publicationGroupId)) {
            unfollow(publicationGroupId, delegate)
        } else {
            follow(publicationGroupId, delegate)
        }
    }

    private fun follow(publicationGroupId: Long, delegate: FollowCallback) {
        subscription?.dispose()
        val userId = userRepository.currentProfile.id
        val completable = followInteractor.followGroup(publicationGroupId, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // The request is also added to the callback's lifecycle, so clearing that container
        // cancels it as well.
        subscription = completable.subscribeBy(
            onError = { delegate.onError2(ErrorMapper.map(it)) },
            onComplete = delegate::onFollowed
        ).addTo(delegate.lifecycle)
    }

    private fun needsSubscription(): Boolean {
        // True only for non-trial users whose libraries report the no-active-subscription action.
        return !accessMode.isTrial && librariesRepository.getActionRequired().isNoActiveSubscription()
    }

    private fun showSubscriptionState(delegate: FollowView) {
        val state = getSubscriptionStateInteractor.getSubscriptionInfo()
        // A canceled non-iOS payment leads to a reactivation screen for its payment method; any
        // other state falls back to ErrorMode.
        if (state.isCanceledNonIosPayment) {
            val mode = PaymentReactivationMode(state.paymentMethod!!)
            delegate.showAccessMode(mode)
        } else {
            delegate.showAccessMode(ErrorMode)
        }
    }

    private fun unfollow(publicationGroupId: Long, delegate: FollowCallback) {
        subscription?.dispose()
        val userId = userRepository.currentProfile.id
        // Same pipeline as follow, but it goes through unfollowInteractor and ends in
        // onUnfollowed.
        val completable = unfollowInteractor.followGroup(publicationGroupId, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        subscription = completable.subscribeBy(
            onError = { delegate.onError2(ErrorMapper.map(it)) },
            onComplete = delegate::onUnfollowed
        ).addTo(delegate.lifecycle)
    }

    open fun onFollowClicked(publicationGroupId: Long, delegate: FollowCallback, viewDelegate: FollowView) {
        // Order matters: trial users never reach a request, and the subscription check runs only
        // for non-trial users.
        accessMode = getAccessModeInteractor.getAccessMode()
        if (accessMode.isTrial) {
            viewDelegate.showTrialPrompt()
        } else if (needsSubscription()) {
            showSubscriptionState(viewDelegate)
        } else {
            toggleFollow(publicationGroupId, delegate)
        }
    }
}
