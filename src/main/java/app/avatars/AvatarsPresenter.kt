/*
 * Drives the avatar picker screen. On attach it listens for connectivity and either shows the
 * avatars it already has or fetches them on the IO thread, with results handled on the main
 * thread. Failures are mapped by ErrorMapper and sent to view states: a full-screen state while no
 * avatars are loaded, or a lighter message once a list is showing. An offline failure with no list
 * sets a flag, so the next reconnect reloads. Subscription errors lead to Google Play, to
 * reactivation (which reloads when it finishes) or to the subscription screen. A picked avatar is
 * saved in the shared view data before the screen goes back.
 */
package app.avatars

import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.connectivity.ConnectivityMonitor
import app.connectivity.ConnectivityMonitor.ConnectivityListener
import app.interactor.ConfigLoader
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.SubscriptionStatusProvider
import app.reference.ReferenceRepository
import app.search.viewmodel.SearchViewModel
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.Avatar
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.mapToAvailableAvatars
import errors.ErrorMapper
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.base.BasePresenter
import app.util.ErrorMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

open class AvatarsPresenter(
    private val datasRepository: ReferenceRepository = AppContainer.instance.datasRepository,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider =
        AppContainer.instance.getSubscriptionStateInteractor,
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor =
        AppContainer.instance.reactivateWebSubscriptionInteractor,
    analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<AvatarsView>(
    viewDataRepository, lifecycleChecker, moveToForegroundInteractor
), ConnectivityListener, ScreenTrackable {

    /**
     * The last list that loaded. While it is empty, the show helpers pick full-screen states
     * instead of lighter messages.
     */
    private var avatars = listOf<Avatar>()
    /**
     * Saved so that attachView can restore the loading indicator on a newly attached view.
     */
    private var isLoading = false
    /**
     * Not null once a load has started. It is disposed before each new load, so only the newest
     * result reaches the view.
     */
    private var loadDisposable: Disposable? = null
    private var pendingDisposable: Disposable? = null
    /**
     * Set only by a connectivity failure while the list is empty, and cleared at the start of each
     * load.
     */
    private var retryOnConnect = false
    override val handler: ScreenHandler = analytics
    override val screen: ScreenName = ScreenName.SelectAvatarScreen

    private fun onAvatarsLoaded(avatars: List<Avatar>) {
        this.avatars = avatars
        setLoading(false)
        view?.showAvatars(avatars)
    }


    /**
     * Routes by error type, then always hides loading, including when the error type is not
     * recognised.
     */
    private fun onLoadError(error: Error) {
        Logger.log("Avatar list fetching is failed with error: $error")

        if (error is ConnectivityError) {
            showConnectivityState()
        } else if (error is ApiMessageError) {
            onApiMessageError(error)
        } else {
            showGenericError()
        }
        setLoading(false)
    }

    /**
     * Handles reactivation failures, which leave the loading state alone and show an API message's
     * own text instead of mapping its code.
     */
    private fun onActionError(error: Error) {
        when (error) {

            is ApiMessageError -> view?.showError(error.message)
            is ConnectivityError -> showConnectivityState()
            else -> showGenericError()
        }
    }

    /**
     * Disposing the earlier request stops repeated taps from running reactivations side by side.
     * Success reloads the avatars.
     */
    private fun reactivateSubscription() {
        pendingDisposable?.dispose()

        pendingDisposable = reactivateWebSubscriptionInteractor.reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { onActionError(ErrorMapper.map(it)) },
                onComplete = { loadAvatars() }
            )
            .addTo(disposables)
    }

    private fun onApiMessageError(apiError: ApiMessageError) {
        // For example, a maintenance code shows the timeout state when no avatars are loaded, and
        // the maintenance error once a list is showing.
        when (apiError.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> showMaintenanceState()
            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value,
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> showNoSubscriptionState()
            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.showRetryState()
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value,
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> view?.showTrialExpired(ErrorMode)
            else -> showGenericError()
        }
    }

    private fun showConnectivityState() {
        if (avatars.isEmpty()) {
            view?.showOfflineState()
            retryOnConnect = true
        } else {
            view?.showNoConnectivityError()
        }
    }

    private fun showGenericError() {
        if (avatars.isEmpty()) {
            view?.showErrorState()
        } else {
            view?.showNoDataError()
        }
    }

    private fun showMaintenanceState() {
        if (avatars.isEmpty()) {
            view?.showTimeoutState()
        } else {
            view?.showMaintenanceError()
        }
    }

    private fun showNoSubscriptionState() {
        // A canceled subscription offers a retry instead of sending the user to the subscription
        // screen.
        if (getSubscriptionStateInteractor.getSubscriptionInfo().type.isCanceled) {
            view?.showRetryState()
        } else {
            view?.navigateToSubscription()
        }
    }

    /**
     * Updates the view first, then saves the flag so a later attach can show it again.
     */
    private fun setLoading(show: Boolean) {
        view?.showLoading(show)
        isLoading = show
    }

    override fun onStart() {
        super.onStart()
        openScreen()
    }

    override fun attachView(view: AvatarsView) {
        super.attachView(view)

        connectivityChecker.addListener(this)
        // Shows the saved loading state again on the newly attached view.
        setLoading(isLoading)

        // Reuses the cached avatars only if a load was started and returned items. Otherwise, such
        // as on the first attach or after a failure, it fetches again.
        if (loadDisposable != null && avatars.isNotEmpty()) {
            this.view?.showAvatars(avatars)
        } else {
            loadAvatars()
        }
    }

    fun loadAvatars() {
        setLoading(true)
        retryOnConnect = false
        loadDisposable?.dispose()

        // The response is reduced to the available avatars, fetched on the IO thread, and added to
        // the shared disposables so it can be cleared along with the others.
        loadDisposable = datasRepository.fetchProfileAvatars()
            .map { it.mapToAvailableAvatars() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { onLoadError(ErrorMapper.map(it)) },
                onSuccess = { onAvatarsLoaded(it) }
            )
            .addTo(disposables)
    }

    fun checkPlatform() {
        val info = getSubscriptionStateInteractor.getSubscriptionInfo()
        // "android" opens Google Play, "ios" does nothing, and any other value, null included,
        // starts web reactivation.
        when (info.paymentMethod) {
            "android" -> view?.openGooglePlay()
            "ios" -> {}
            else -> reactivateSubscription()
        }
    }

    fun selectAvatar(avatar: Avatar) {
        viewDataRepository.setAvatar(avatar)

        view?.navigateBack()
    }

    override fun detachView() {
        // Undoes the listener registration made in attachView.
        super.detachView()
        connectivityChecker.removeListener(this)
    }

    override fun onConnectivityChanged(connected: Boolean) {
        // Reloads only when the last load failed offline with nothing shown, so a reconnect does
        // not refresh a list that is already visible.
        if (connected && retryOnConnect) {
            loadAvatars()
        }
    }
}
