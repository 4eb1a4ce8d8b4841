/*
 * Presents the newspapers screen. It shows cached document lists first, and when the cache read
 * fails it loads them from the network. Taps on covers and on follow, hide, favorite and download
 * actions go to helper presenters, which call back into this class through the callback interfaces
 * it implements. Every list passes through toViewLists, which builds sections at the current cover
 * size and strips hidden publication groups, before it reaches the view on the main thread. Errors
 * are split into API, connectivity and generic cases, and the outcome often depends on whether a
 * newspapers cache exists. onFirstAttach must run before getFollowState, because it sets the
 * access mode and user features.
 */
package app.newspapers

import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.connectivity.ConnectivityMonitor
import app.download.DownloadState
import app.download.isInitialOrIdle
import app.error.toError
import app.interactor.AccessModeInteractor
import app.interactor.ConfigLoader
import app.interactor.DocumentViewDataMapper
import app.interactor.GetDocumentListsInteractor
import app.interactor.LibrariesLoader
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.SubscriptionAccessChecker
import app.interactor.SubscriptionStatusProvider
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.magazine.download.ActionCallback
import app.magazine.download.FollowCallback
import app.magazine.download.FollowPresenter
import app.magazine.download.GroupCallback
import app.magazine.download.MagazineDocumentDelegate
import app.magazine.download.MagazineDocumentPresenter
import app.magazine.download.MagazineDownloadPresenter
import app.magazine.download.MagazineFavoritePresenter
import app.magazine.download.PublicationGroupDelegate
import app.magazine.download.PublicationGroupPresenter
import app.magazine.repository.DocumentListsRepository
import app.base.BasePresenter
import app.profile.toUserProfile
import app.search.viewmodel.SearchViewModel
import app.util.AppResources
import app.util.ErrorMode
import app.util.LimitedCPOEditionExpiredMode
import app.util.IconButtonState
import app.util.LimitedEditionExpiredMode
import app.util.PaymentReactivationMode
import app.viewdata.ContentItem
import app.viewdata.MagazineDocumentViewData
import app.viewdata.ViewData
import app.viewdata.buildSections
import app.viewdata.excludePublicationGroups
import account.remote.UserRepository
import com.fenrivex.AppContainer
import com.fenrivex.model.common.cache.ExpiredDocumentListCacheException
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Group
import com.fenrivex.model.common.data.MagazineDocumentList
import com.fenrivex.model.common.data.UserFeatures
import com.fenrivex.model.common.data.isCPO
import com.fenrivex.model.common.data.isRegistered
import settings.AccessLevel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Dependencies default to the shared application container, so tests can pass their own. Three of
 * the parameters are only forwarded to BasePresenter and are not kept as fields.
 */
open class NewspapersListPresenter(
    private val listsRepos: DocumentListsRepository = AppContainer.instance.listsRepository,
    private val getNewspapersFromNetworkInteractor: GetDocumentListsInteractor = AppContainer.instance.getNewspapersFromNetworkInteractor,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val resources: AppResources = AppContainer.instance.resources,
    private val analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor,
    private val getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor,
    private val getMagazineMenuParamsInteractorSuite: DocumentViewDataMapper = AppContainer.instance.getMagazineMenuParamsInteractorSuite,
    private val loadLightLibrariesInteractor: LibrariesLoader = AppContainer.instance.loadLightLibrariesInteractor,
    private val isSubscriptionExpiredInteractor: SubscriptionAccessChecker = AppContainer.instance.isSubscriptionExpiredInteractor,
    private val onFavoriteClickedInteractor: MagazineFavoritePresenter = MagazineFavoritePresenter(),
    private val onHiddenTitleClickedInteractor: PublicationGroupPresenter = PublicationGroupPresenter(),
    private val onReadClickedInteractor: MagazineDocumentPresenter = MagazineDocumentPresenter(),
    private val onHandleDownloadInteractorSuite: MagazineDownloadPresenter = MagazineDownloadPresenter(),
    private val onFollowClickedInteractor: FollowPresenter = FollowPresenter(),
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.instance.reactivateWebSubscriptionInteractor,
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.instance.getSubscriptionStateInteractor
) : BasePresenter<ContentView>(
    viewDataRepository,
    lifecycleChecker,
    moveToForegroundInteractor
),
    FollowCallback, ConnectivityMonitor.ConnectivityListener, ScreenTrackable, GroupCallback, MagazineDocumentDelegate,
    ActionCallback, PublicationGroupDelegate {

    // Set when a connectivity error arrives and no cache exists, so that onConnectivityChanged
    // retries loadLists once the device is back online. loadLists clears it again.
    private var loadPending = false
    // Limits the location prompt to once per attachment. detachView resets it, so a later attach
    // can show the prompt again.
    private var locationPromptShown = false
    // Assigned only in onFirstAttach. Reading it earlier, for example through getFollowState,
    // throws UninitializedPropertyAccessException.
    private lateinit var userFeatures: UserFeatures
    // Holds the latest magazine load so that loadMagazine can cancel it before starting another
    // one.
    private var magazineRequest: Disposable? = null
    private var listsRequest: Disposable? = null
    // Stays TRIAL_ACCESS until onFirstAttach replaces it with the interactor's value, so
    // isTrialAccess reports true before that point.
    private var accessMode = AccessLevel.TRIAL_ACCESS
    // Width and height in pixels passed to buildSections. It is 0 to 0 until attachView computes
    // it.
    private var coverSize = 0 to 0

    override val screen: ScreenName = ScreenName.NewspapersScreen

    override val handler: ScreenHandler
        get() = analytics

    // Any failure of the cache read falls through to a network load. Only the expired-cache case
    // first shows the stale lists it carries.
    private fun handleListError(throwable: Throwable) {
        // case when cache has expired, but still loading
        if (throwable is ExpiredDocumentListCacheException) {
            view?.showNewspapers(throwable.documentLists.toViewLists(resources.isDarkTheme()))
        }
        loadLists()
    }

    // Used when the cache read succeeds. It does not clear loading or start a network refresh,
    // unlike onListsFetched.
    private fun showNewspapersLists(it: List<ViewData>) {
        view?.showNewspapers(it)
        showLocationPrompt()
    }

    // Handles errors from loadLists and always ends the loading state. It matches onError except
    // that it also logs the error.
    private fun Error.toErrorMapping() {
        Logger.log("Newspapers lists fetching is failed with error: $this")
        when (this) {
            is ApiMessageError -> handleApiErrorForList(this)
            is ConnectivityError -> handleConnectivityError()
            else -> handleGenericError()
        }
        view?.setLoading(false)
    }

    private fun onListsFetched(newspapersLists: List<ViewData>) {
        view?.setLoading(false)
        view?.showNewspapers(newspapersLists)
        showLocationPrompt()
    }

    // Handles reactivation failures from subscribeToUpdates. API errors show their message
    // directly instead of being routed by error code.
    private fun Error.showFetchError() {
        when (this) {
            is ApiMessageError -> view?.showError(message)
            is ConnectivityError -> handleConnectivityError()
            else -> view?.showSettings()
        }
    }

    // Used by onError2. Compared with handleApiErrorForList, a missing subscription plan always
    // shows subscription info, and any unknown code opens settings instead of going to
    // handleGenericError.
    private fun handleApiError(error: ApiMessageError) = with(error.code) {
        when (this) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> handleMaintenance()
            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value -> view?.showSubscriptionInfo()
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> handleNoSubscription()
            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.clearContent()
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value,
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.reloadContent()
            else -> view?.showSettings()
        }
    }

    // For list loads, a missing plan and a missing active subscription both go through
    // handleNoSubscription. Unknown codes go to handleGenericError.
    private fun handleApiErrorForList(error: ApiMessageError) = with(error.code) {
        when (this) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> handleMaintenance()
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value, ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value -> handleNoSubscription()
            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.clearContent()
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value,
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.reloadContent()
            else -> handleGenericError()
        }
    }

    private fun showLocationPrompt() {
        if (shouldShowLocationPrompt()) {
            view?.showEmptyState()
            locationPromptShown = true
        }
    }

    // All three conditions must hold: the prompt is not yet shown, the user is registered, and the
    // current profile has no locations.
    private fun shouldShowLocationPrompt() =
        !locationPromptShown && userRepository.user.isRegistered() && userRepository.currentProfile.locations.isEmpty()

    // With a cache, the cached lists stay on screen and only a no-connection notice appears.
    // Without one, loadPending is set so that the next reconnect reloads.
    private fun handleConnectivityError() {
        if (listsRepos.hasNewspapersCache()) {
            view?.showNoConnection()
        } else {
            view?.showOfflineMessage()
            loadPending = true
        }
    }

    private fun handleGenericError() {
        if (listsRepos.hasNewspapersCache()) {
            view?.hideLoading2()
        } else {
            view?.showNetworkError()
        }
    }

    private fun handleMaintenance() {
        if (listsRepos.hasNewspapersCache()) {
            view?.showProgress()
        } else {
            view?.showLoadError()
        }
    }

    // If the subscription is a cancelled payment from a non-iOS source, the content is cleared.
    // Every other case shows subscription information.
    private fun handleNoSubscription() {
        if (getSubscriptionStateInteractor.getSubscriptionInfo().isCanceledNonIosPayment) {
            view?.clearContent()
        } else {
            view?.showSubscriptionInfo()
        }
    }

    // Covers keep a 3:4 width to height ratio
    private fun computeCoverSize(): Pair<Int, Int> {
        // The width is a dimension resource scaled by 0.56, and the height is four thirds of it,
        // each truncated to Int. For example, a scaled width of 300f gives 300 to 400.
        val width = resources.getScaledDimen(2131165450, 0.56f)
        return width.toInt() to (4 * width / 3).toInt()
    }

    // A reconnect triggers a reload only if a previous connectivity error left no cache to show.
    override fun onConnectivityChanged(connected: Boolean) {
        if (connected && loadPending) {
            loadLists()
        }
    }

    fun showProfile() {
        val profile = userRepository.currentProfile.toUserProfile()
        view?.scrollToTop()
        view?.showProfile(profile)
    }

    // Reads the access mode and user features before loadNewspapers. The listener registered here
    // is removed in detachView.
    override fun onFirstAttach() {
        super.onFirstAttach()
        view?.refresh()
        openScreen()
        accessMode = getAccessModeInteractor.getAccessMode()
        userFeatures = userRepository.userFeatures
        loadNewspapers()
        connectivityChecker.addListener(this)
    }

    // The cover size is recomputed on every attach, so later list mappings use the current
    // resources.
    override fun attachView(view: ContentView) {
        super.attachView(view)
        coverSize = computeCoverSize()
    }

    // Exposes the base presenter's CompositeDisposable, so work started through the helper
    // presenters is tied to this presenter's lifetime.
    override val lifecycle: CompositeDisposable
        get() = disposables

    // Clears the download presenter's state, which stops download observation started by
    // showMagazineView.
    override fun detachView() {
        super.detachView()
        locationPromptShown = false
        onHandleDownloadInteractorSuite.clear()
        connectivityChecker.removeListener(this)
    }

    // Same error routing as onError, but it uses handleApiError, opens settings for unknown error
    // types, and leaves the loading state unchanged.
    override fun onError2(error: Error) {
        when (error) {
            is ApiMessageError -> handleApiError(error)
            is ConnectivityError -> handleConnectivityError()
            else -> view?.showSettings()
        }
    }

    override fun onError(error: Error) {
        when (error) {
            is ApiMessageError -> handleApiErrorForList(error)
            is ConnectivityError -> handleConnectivityError()
            else -> handleGenericError()
        }
        view?.setLoading(false)
    }

    override fun onFollowed() {
        view?.showLoading()
        view?.showEmptyList()
    }

    override fun onUnfollowed() {
        view?.showLoading()
        view?.navigateBack()
    }

    override fun onGroupHidden(publicationGroupId: Long) {
        view?.showLoading()
        view?.onPublicationGroupRemoved(publicationGroupId)
        view?.showDialog()
    }

    override fun onGroupRevealed() {
        view?.showLoading()
        view?.finishView()
    }

    // A limited edition marked CPO gets a mode that carries its external and tracking URLs. A
    // non-CPO limited edition, or none at all, falls back to the plain expired mode with the group
    // name.
    override fun onGroupLoaded(group: Group) {
        val appMode = group.limitedEdition?.let {
            if (it.isCPO)
                LimitedCPOEditionExpiredMode(it.externalUrl, it.internalTrackingUrl, group.name)
            else
                LimitedEditionExpiredMode(group.name)
        } ?: LimitedEditionExpiredMode(group.name)
        view?.showAccessMode(appMode)
    }

    // Shows cached lists as they are. A network fetch happens only when the cache read fails,
    // through handleListError.
    private fun loadNewspapers() {
        listsRepos.cachedNewspapers
            .map { it.toViewLists(resources.isDarkTheme()) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = ::handleListError,
                onSuccess = ::showNewspapersLists
            )
            .addTo(disposables)
    }

    private fun loadLightLibrary() = loadLightLibrariesInteractor.loadLibraries(accessMode)

    // Builds sections at the current coverSize, then removes publication groups whose ids the
    // repository reports as hidden.
    private fun List<MagazineDocumentList>.toViewLists(isDarkTheme: Boolean): List<ViewData> =
        buildSections(coverSize, isDarkTheme).excludeHiddenGroups()

    private fun List<ViewData>.excludeHiddenGroups(): List<ViewData> =
        map { it.excludePublicationGroups(listsRepos.getHiddenTitleIds()) }

    // Light libraries must finish loading for the current access mode before the network request
    // for document lists is made. An error in either step goes to toErrorMapping.
    fun loadLists() {
        view?.setLoading(true)
        loadPending = false
        loadLightLibrary()
            .andThen(getNewspapersFromNetworkInteractor.getDocumentLists())
            .map { it.toViewLists(resources.isDarkTheme()) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.toError().toErrorMapping() },
                onSuccess = ::onListsFetched
            )
            .addTo(disposables)
    }

    // Disposes any earlier reactivation request so only one runs at a time. Successful completion
    // reloads the lists.
    private fun subscribeToUpdates() {
        listsRequest?.dispose()
        listsRequest = reactivateWebSubscriptionInteractor.reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.toError().showFetchError() },
                onComplete = ::loadLists
            )
            .addTo(disposables)
    }

    // Content opens only when the view reports it as available and the subscription is not
    // expired. Magazine documents also start download observation and menu state first. An expired
    // subscription shows the access state instead, and unavailable content with an active
    // subscription does nothing.
    fun onContentClicked(content: ContentItem) {
        if (view?.isContentAvailable(content) == true && !isSubscriptionExpired) {
            if (content is MagazineDocumentViewData) {
                showMagazineView(content)
            }
            view?.showContent(content)
        } else if (isSubscriptionExpired) {
            showAccessState()
        }
    }

    val isSubscriptionExpired
        get() = isSubscriptionExpiredInteractor.blockedByNoSubscription()

    // A cancelled non-iOS payment requires paymentMethod to be non-null here, or the non-null
    // assertion throws. Plan types that are neither without a paid plan nor cancelled show
    // nothing.
    private fun showAccessState() {
        getSubscriptionStateInteractor.getSubscriptionInfo().let {
            if (it.isCanceledNonIosPayment) {
                view?.showAccessMode(PaymentReactivationMode(it.paymentMethod!!))
            } else if (it.type.isWithoutPaidPlan || it.type.isCanceled) {
                view?.showAccessMode(ErrorMode)
            }
        }
    }

    private fun showMagazineView(magazineViewData: MagazineDocumentViewData) {
        val v = view ?: return
        onHandleDownloadInteractorSuite.observeIfDownloadable(magazineViewData.documentId, this, v)
        v.performAction(getMagazineMenuParamsInteractorSuite.buildMagazineState(magazineViewData))
    }

    internal fun toggleFavorite(magazineId: String, publicationGroupId: Long) {
        val v = view ?: return
        onFavoriteClickedInteractor.onFavoriteClicked(
            magazineId,
            publicationGroupId,
            this,
            v
        )
    }

    // Branch order matters. Trial access always shows the prompt first, and a missing document is
    // fetched. A document whose download is not past initial or idle is dismissed before its
    // EXPIRED state is checked. Error states retry after an access check, completed downloads
    // open, and any other download state is ignored.
    fun onDownloadStateChanged(magazineId: String, downloadedDocument: DownloadedDocument?) {
        val v = view ?: return
        val downloadState = downloadedDocument?.fileMetaData?.downloadProgress?.state
        when {
            isTrialAccess -> v.showTrialPrompt()
            downloadedDocument == null -> onHandleDownloadInteractorSuite.fetchMagazineDocument(
                magazineId,
                this,
                v
            )
            downloadState.isInitialOrIdle() -> onHandleDownloadInteractorSuite.dismissDocument(downloadedDocument, v)
            downloadedDocument.state == DownloadedDocumentState.EXPIRED -> onHandleDownloadInteractorSuite.showDocumentTitle(
                downloadedDocument,
                v
            )
            downloadState is DownloadState.Error -> onHandleDownloadInteractorSuite.checkAccessAndRetry(
                downloadedDocument,
                this,
                v
            )
            downloadState is DownloadState.Completed -> onHandleDownloadInteractorSuite.openGroup(
                downloadedDocument.id,
                v
            )
        }
    }

    fun onFollowClick(publicationGroupId: Long) {
        val v = view ?: return
        onFollowClickedInteractor.onFollowClicked(publicationGroupId, this, v)
    }

    internal fun onHiddenTitleClick(publicationGroupId: Long) {
        val v = view ?: return
        onHiddenTitleClickedInteractor.checkAccess(publicationGroupId, this, v)
    }

    fun openDocument(documentId: String) {
        onHandleDownloadInteractorSuite.cancelDownload(documentId, this)
    }

    fun removeDocument(documentId: String) {
        onHandleDownloadInteractorSuite.rejectCancel(documentId)
    }

    val isTrialAccess
        get() = accessMode.isTrial

    // Returns null when the user lacks the follow feature. Otherwise the icon state reflects
    // whether the group is followed, whether it is not hidden, and whether access is trial.
    fun getFollowState(publicationGroupId: Long): IconButtonState? =
        if (userFeatures.hasFollowFeature()) {
            IconButtonState.create(
                listsRepos.isFollowing(publicationGroupId),
                !listsRepos.isHidden(publicationGroupId),
                isTrialAccess
            )
        } else {
            null
        }

    fun deleteDownload(documentId: String) {
        onHandleDownloadInteractorSuite.onDocumentSelected(documentId)
    }

    internal fun readDocument(documentId: String) {
        val v = view ?: return
        onHandleDownloadInteractorSuite.retryDownloadById(documentId, this, v)
    }

    // Cancels any earlier magazine request so only the latest one can report back, then shows
    // loading before the request starts.
    fun loadMagazine(magazineId: String) {
        val v = view ?: return
        magazineRequest?.dispose()
        v.setLoading(true)
        magazineRequest = onReadClickedInteractor.loadMagazine(magazineId, this, v)
    }

    internal fun requestGroupData(publicationGroupId: Long) {
        onHiddenTitleClickedInteractor.hideGroup(publicationGroupId, this)
    }

    internal fun downloadDocument(documentId: String) {
        onHandleDownloadInteractorSuite.removeDocument(documentId, this)
    }

    // Payment method "android" only hides progress, and "ios" does nothing. Any other value,
    // including null, starts subscribeToUpdates.
    fun handleStoreRedirect() {
        when (getSubscriptionStateInteractor.getSubscriptionInfo().paymentMethod) {
            "android" -> view?.hideProgress()
            "ios" -> return
            else -> subscribeToUpdates()
        }
    }
}
