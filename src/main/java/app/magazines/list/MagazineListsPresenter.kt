/*
 * Drives a screen of magazine document lists: on first attach it reads the access mode and user
 * features, shows cached lists, and on a cache failure reloads, loading libraries before fetching
 * the lists. Lists are built into sections using a cover size computed on attach, and hidden
 * publication groups are removed before they reach the view. Actions on documents and publication
 * groups go to helper presenters, which receive this object as their callback together with the
 * current view. Errors are routed by type and API code to screens or banners, chosen by whether a
 * magazines cache exists.
 */
package app.magazines.list

import app.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.logging.Logger.logError
import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.connectivity.ConnectivityMonitor
import app.download.DownloadState
import app.download.isInitialOrIdle
import app.interactor.AccessModeInteractor
import app.interactor.ConfigLoader
import app.interactor.DocumentViewDataMapper
import app.interactor.LibrariesLoader
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.SubscriptionAccessChecker
import app.interactor.SubscriptionStatusProvider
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
import app.search.viewmodel.SearchViewModel
import settings.AccessLevel
import app.util.AppMode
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
import app.error.toError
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
import app.lifecycle.LifecycleChecker

/**
 * Every collaborator defaults to an AppContainer.instance entry or a newly built helper presenter,
 * so the class can be created with no arguments; the three parameters without val are only passed
 * on to BasePresenter.
 */
open class MagazineListsPresenter(private val listsRepos: DocumentListsRepository = AppContainer.instance.listsRepository, private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker, private val resources: AppResources = AppContainer.instance.resources, private val analytics: ScreenHandler = AppContainer.instance.analytics, viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository, lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker, moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor, private val getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor, private val userRepository: UserRepository = AppContainer.instance.userRepository, private val getMagazineMenuParamsInteractorSuite: DocumentViewDataMapper = AppContainer.instance.getMagazineMenuParamsInteractorSuite, private val loadLightLibrariesInteractor: LibrariesLoader = AppContainer.instance.loadLightLibrariesInteractor, private val isSubscriptionExpiredInteractor: SubscriptionAccessChecker = AppContainer.instance.isSubscriptionExpiredInteractor, private val onFavoriteClickedInteractor: MagazineFavoritePresenter = MagazineFavoritePresenter(), private val onHiddenTitleClickedInteractor: PublicationGroupPresenter = PublicationGroupPresenter(), private val onReadClickedInteractor: MagazineDocumentPresenter = MagazineDocumentPresenter(), private val onHandleDownloadInteractorSuite: MagazineDownloadPresenter = MagazineDownloadPresenter(), private val onFollowClickedInteractor: FollowPresenter = FollowPresenter(), private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.instance.getSubscriptionStateInteractor, private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.instance.reactivateWebSubscriptionInteractor) : BasePresenter<MagazineListsView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor), FollowCallback, ConnectivityMonitor.ConnectivityListener, ScreenTrackable, GroupCallback, MagazineDocumentDelegate, PublicationGroupDelegate, ActionCallback {

    // Assigned in onFirstAttach; getFollowState called before that throws
    // UninitializedPropertyAccessException.
    private lateinit var userFeatures: UserFeatures

    // Set only by showConnectivityError when there is no cache, cleared at the start of every
    // reloadLists, and read when connectivity returns.
    private var pendingReload: Boolean = false

    // Stays TRIAL_ACCESS until onFirstAttach reads the real mode; both the library load and the
    // trial checks read it.
    private var accessMode:AccessLevel = AccessLevel.TRIAL_ACCESS

    // Stays 0 to 0 until attachView recomputes it; section building reads whatever value is
    // current at that moment.
    private var coverSize: Pair<Int, Int> = 0 to 0

    private val exploreScreen: ScreenName = ScreenName.ExploreScreen

    // Keeps the latest magazine load so that showMagazineMenu can dispose the previous one before
    // starting another.
    private var openMagazineDisposable: Disposable? = null

    // Keeps the reactivation subscription so that a repeat call disposes it before subscribing
    // again.
    private var observeDisposable: Disposable? = null

    override public val screen: ScreenName
        get() = exploreScreen

    // The cover size is recomputed on every attach, after the base attach has run.
    override public fun attachView(view: MagazineListsView) {
        super.attachView(view)
        coverSize = computeCoverSize()
    }

    override public val lifecycle: CompositeDisposable
        get() = disposables

    // Passes this presenter as the callback object, so the result arrives through the callback
    // overrides below.
    fun followPublicationGroup(publicationGroupId: Long) {
        onHiddenTitleClickedInteractor.hideGroup(publicationGroupId, this)
    }

    // Expression body: returns whatever the helper's cancelDownload returns for this id.
    fun openDocumentById(documentId: String) = onHandleDownloadInteractorSuite.cancelDownload(documentId, this)

    // Does nothing when no view is attached; the same guard opens most of the forwarding methods
    // below.
    fun openDocumentDetails(documentId: String) {
        val avatarsView = view ?: return
        onHandleDownloadInteractorSuite.retryDownloadById(documentId, this, avatarsView)
    }

    // Access mode must be read before loadMagazines, because a cache failure falls through to
    // reloadLists, which passes accessMode to the library loader. The connectivity listener is
    // registered last.
    override fun onFirstAttach() {
        super.onFirstAttach()
        view?.showInitialLoading()
        openScreen()
        accessMode = getAccessModeInteractor.getAccessMode()
        userFeatures = userRepository.userFeatures
        loadMagazines()
        connectivityChecker.addListener(this)
    }

    // The listener is removed on every detach but added only in onFirstAttach, and the download
    // helper is cleared here as well.
    public override fun detachView() {
        super.detachView()
        onHandleDownloadInteractorSuite.clear()
        connectivityChecker.removeListener(this)
    }

    // A reload happens only when a connectivity failure without cache set the flag; for example,
    // offline with no cache sets pendingReload, and coming back online reloads once.
    public override fun onConnectivityChanged(connected: Boolean) {
        if (connected && pendingReload) reloadLists()
    }

    // The map step runs on the io scheduler. Success passes the lists straight to the view without
    // touching the loading indicator; any failure goes to handleLoadError.
    private fun loadMagazines() {
        listsRepos.cachedMagazines
            .map(::filterLists)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = ::handleLoadError, onSuccess = { view?.setContentLists(it) })
            .addTo(disposables)
    }

    // An expired cache still carries its lists, so the stale content is shown at once; the reload
    // runs in every error case, with or without stale content.
    private fun handleLoadError(error: Throwable) {
        if (error is ExpiredDocumentListCacheException) {
            view?.setContentLists(filterLists(error.documentLists))
        }
        reloadLists()
    }

    // The rubric fetch is chained after this Completable with andThen, so a library failure skips
    // the fetch and ends in onError.
    private fun createLoadOperation(): Completable {
        return loadLightLibrariesInteractor.loadLibraries(accessMode)
    }

    // The flag is cleared before the request, so a new connectivity failure during this load can
    // set it again. Failures are converted with toError and handled by onError, which also turns
    // loading off.
    fun reloadLists() {
        view?.setLoading(true)
        pendingReload = false
        createLoadOperation()
            .andThen(listsRepos.getRubricsLists())
            .map(::filterLists)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { onError(it.toError()) }, onSuccess = ::showContentLists)
            .addTo(disposables)
    }

    // The dark theme setting is read on each call, so rebuilt lists follow the current theme. In
    // the two pipelines this runs on the io scheduler, but from handleLoadError it runs on the
    // main thread.
    private fun filterLists(list: List<MagazineDocumentList>): List<ViewData> {
        val isDarkTheme = resources.isDarkTheme()
        return toContentItems(list.buildSections(coverSize, isDarkTheme))
    }

    private fun showContentLists(contentLists: List<ViewData>) {
        view?.setLoading(false)
        view?.setContentLists(contentLists)
    }

    // Used only for reactivation failures; unlike onError it ignores specific API codes and leaves
    // the loading indicator as it is.
    private fun showError(error: Error) {
        when (error) {
            is ApiMessageError -> view?.showApiMessage(message = error.message)
            is ConnectivityError -> showConnectivityError()
            else -> view?.showGenericError()
        }
    }

    // Returns Unit? because the view?. branches give null when no view is attached. Both
    // subscription codes go through showNoSubscription, which checks the payment details, and
    // unknown codes use the cache-aware showGenericError.
    private fun handleLoadApiError(error: ApiMessageError): Unit? {
        return when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> showMaintenance()

            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value,
            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value -> showNoSubscription()

            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.showWebNoActiveSubscription()

            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value,
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.showExternalUserBlocked()

            else -> showGenericError()
        }
    }

    // Content is shown only when the view accepts it and the subscription is active; magazines
    // first start download observation and the menu. If the view rejects the content or is missing
    // while the subscription is active, nothing happens. Expiry is queried again in the else
    // branch.
    fun handleContentClick(content: ContentItem) {
        if (view?.canShowContent(content) == true && !isSubscriptionExpired()) {
            if (content is MagazineDocumentViewData) {
                showMagazine(content)
            }
            view?.showContent(content)
        } else if (isSubscriptionExpired()) {
            showUserState()
        }
    }

    // Download observation for the document is registered before the menu state is built and
    // passed to the view.
    private fun showMagazine(magazineViewData: MagazineDocumentViewData) {
        val avatarView = view ?: return
        onHandleDownloadInteractorSuite.observeIfDownloadable(magazineViewData.documentId, this, avatarView)
        getMagazineMenuParamsInteractorSuite.buildMagazineState(magazineViewData).let(avatarView::showMagazine)
    }

    // Differs from handleLoadApiError: NO_SELECTED_SUBSCRIPTION_PLAN goes straight to the view
    // without checking payment details, and unknown codes use the view's own showGenericError with
    // no cache check.
    private fun handleApiMessageError(error: ApiMessageError) : Unit? {
        return when (error.code) {

            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> showMaintenance()

            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value -> view?.showNoSelectedPlan()

            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> showNoSubscription()

            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.showWebNoActiveSubscription()

            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value,
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.showExternalUserBlocked()

            else -> view?.showGenericError()
        }
    }

    // Logs the error, dispatches on its type, and turns loading off whichever branch ran.
    override fun onError(error: Error) {
        logError("Magazines lists fetching is failed with error: $error")
        when (error) {
            is ApiMessageError -> handleLoadApiError(error)
            is ConnectivityError -> showConnectivityError()
            else -> showGenericError()
        }
        view?.setLoading(false)
    }

    // Same classification as onError but through handleApiMessageError, with no logging and no
    // change to the loading state.
    override fun onError2(error: Error) {
        when (error) {
            is ApiMessageError -> handleApiMessageError(error)
            is ConnectivityError -> showConnectivityError()
            else -> view?.showGenericError()
        }
    }

    // With a cache the user keeps the content and only sees a no-connection notice; without one,
    // the connection error is shown and the next reconnect reloads.
    private fun showConnectivityError() {
        if (listsRepos.hasMagazinesCache()) {
            view?.showNoConnection()
        } else {
            view?.showConnectionError()
            pendingReload = true
        }
    }

    // A present cache selects the screen form and an absent cache selects the banner;
    // showMaintenance follows the same rule.
    private fun showGenericError() {
        if (listsRepos.hasMagazinesCache()) view?.showErrorScreen()
        else view?.showErrorBanner()
    }

    private fun showMaintenance() {
        if (listsRepos.hasMagazinesCache()) view?.showMaintenanceScreen()
        else view?.showMaintenanceBanner()
    }

    // A cancelled non-iOS payment counts as a web subscription that needs reactivation; any other
    // state is reported as no selected plan.
    private fun showNoSubscription() {
        val paymentDetails = getSubscriptionStateInteractor.getSubscriptionInfo()
        if (paymentDetails.isCanceledNonIosPayment) {
            view?.showWebNoActiveSubscription()
        } else view?.showNoSelectedPlan()
    }

    // When isCanceledNonIosPayment is true, paymentMethod must be non-null, or the !! throws
    // NullPointerException.
    private fun showUserState() {
        val paymentDetails = getSubscriptionStateInteractor.getSubscriptionInfo()
        if (paymentDetails.isCanceledNonIosPayment) {
            view?.showAccessMode(PaymentReactivationMode(paymentDetails.paymentMethod!!))
        } else {
            view?.showAccessMode(ErrorMode)
        }
    }

    // For example, a scaled width of 150 gives height 4 * 150 / 3 = 200, so the pair is 150 to
    // 200.
    private fun computeCoverSize(): Pair<Int, Int> {
        // cover width from a dimension resource, height at a 3:4 ratio
        val width =  resources.getScaledDimen(2131165450, 0.56f)
        val height = 4 * width / 3
        return width.toInt() to height.toInt()
    }

    // Forwards to the favorite helper together with this callback and the current view.
    fun showMagazineSubscription(magazineId: String, publicationGroupId: Long)  {
        val avatarsView = view ?: return
        onFavoriteClickedInteractor.onFavoriteClicked(magazineId, publicationGroupId, this, avatarsView)
    }

    fun showGroupDetails(publicationGroupId: Long) {
        val avatarsView = view ?: return
        onFollowClickedInteractor.onFollowClicked(publicationGroupId, this, avatarsView)
    }

    fun showGroupSettings(publicationGroupId: Long) {
        val avatarsView = view ?: return
        onHiddenTitleClickedInteractor.checkAccess(publicationGroupId, this, avatarsView)
    }

    // Expression body that only forwards the id; no view is needed.
    fun showDocumentInfo(documentId: String) = onHandleDownloadInteractorSuite.rejectCancel(documentId)

    fun isAccessModeTrial(): Boolean {
        return accessMode.isTrial
    }

    // Not cached: the interactor is asked again on every call, including twice in one
    // handleContentClick.
    fun isSubscriptionExpired(): Boolean {
        return isSubscriptionExpiredInteractor.blockedByNoSubscription()
    }

    // Returns null when the user lacks the follow feature. A group counts as unlocked when it is
    // not hidden, and the trial flag is passed on to the button state.
    fun getFollowState(publicationGroupId: Long): IconButtonState? {
        if (!userFeatures.hasFollowFeature()) return null
        val isFollowed =  listsRepos.isFollowing(publicationGroupId)
        val isUnlocked = !listsRepos.isHidden(publicationGroupId)
        return IconButtonState.create(isFollowed, isUnlocked, isAccessModeTrial())
    }

    // Matches the raw payment method string: "android" shows info, "ios" does nothing, and any
    // other value, null included, starts reactivation.
    fun checkPlatformSubscription() {
        val paymentMethod = getSubscriptionStateInteractor.getSubscriptionInfo().paymentMethod
        when (paymentMethod) {
            "android" -> view?.showAndroidSubscriptionInfo()
            "ios" -> {
                // no need to do anything
            }
            else -> subscribeToAccountChanges()
        }
    }

    // Only one reactivation runs at a time. Completion reloads the lists and failure is shown
    // through showError.
    private fun subscribeToAccountChanges() {
        observeDisposable?.dispose()
        observeDisposable = reactivateWebSubscriptionInteractor.reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { showError(it.toError()) }, onComplete = { reloadLists() })
            .addTo(disposables)
    }

    // Only a CPO limited edition gets the mode that carries its URLs; a non-CPO edition or a null
    // limitedEdition falls back to the plain expired mode with the group name.
    override fun onGroupLoaded(group: Group) {
        val appMode: AppMode = group.limitedEdition
            ?.takeIf { it.isCPO }
            ?.let { LimitedCPOEditionExpiredMode(it.externalUrl, it.internalTrackingUrl, group.name) }
            ?: LimitedEditionExpiredMode(group.name)
        view?.showAccessMode(appMode)
    }

    override fun onGroupRevealed() {
        view?.clearState()
        view?.showGroupRevealed()
    }

    // Like the other callbacks, it clears view state first; the group id is kept so the hide can
    // be undone.
    override fun onGroupHidden(publicationGroupId: Long) {
        view?.clearState()
        view?.showHiddenUndo(publicationGroupId)
        view?.showGroupHidden()
    }

    override fun onUnfollowed() {
        view?.clearState()
        view?.showUnfollowed()
    }

    override fun onFollowed() {
        view?.clearState()
        view?.showFollowed()
    }

    // getHiddenTitleIds is called inside the lambda, so the repository is asked once for every
    // list in the input.
    private fun toContentItems(items: List<ViewData>): List<ViewData> {
        return items.map { list ->
            list.excludePublicationGroups(listsRepos.getHiddenTitleIds())
        }
    }

    override val handler: ScreenHandler
        get() = analytics

    // Branch order matters. The trial prompt wins even when no document exists; a null document
    // triggers a fetch, and after that the document is smart-cast to non-null. An initial or idle
    // state is checked before expiry, so an expired document in that state is dismissed. Any state
    // not matched here does nothing.
    fun handleDownloadState(magazineId: String, downloadedDocument: DownloadedDocument?) {
        val avatarsView = view ?: return
        val downloadState = downloadedDocument?.fileMetaData?.downloadProgress?.state
        when {
            isAccessModeTrial() -> {
                avatarsView.showTrialPrompt()
            }
            downloadedDocument == null -> {
                onHandleDownloadInteractorSuite.fetchMagazineDocument(magazineId, this, avatarsView)
            }
            downloadState.isInitialOrIdle() -> {
                onHandleDownloadInteractorSuite.dismissDocument(downloadedDocument, avatarsView)
            }
            downloadedDocument.state == DownloadedDocumentState.EXPIRED -> {
                onHandleDownloadInteractorSuite.showDocumentTitle(downloadedDocument, avatarsView)
            }
            downloadState is DownloadState.Error -> {
                onHandleDownloadInteractorSuite.checkAccessAndRetry(downloadedDocument, this, avatarsView)
            }
            downloadState is DownloadState.Completed -> {
                onHandleDownloadInteractorSuite.openGroup(downloadedDocument.id, avatarsView)
            }
        }
    }

    fun cancelDownload(documentId: String) {
        onHandleDownloadInteractorSuite.removeDocument(documentId, this)
    }

    fun resumeDownload(documentId: String) {
        onHandleDownloadInteractorSuite.onDocumentSelected(documentId)
    }

    // The previous load is disposed so that repeated taps leave only the latest one running; the
    // new disposable is kept only in openMagazineDisposable.
    fun showMagazineMenu(magazineId: String) {
        val avatarsView = view ?: return
        openMagazineDisposable?.dispose()
        avatarsView.setLoading(true)
        openMagazineDisposable = onReadClickedInteractor.loadMagazine(magazineId, this, avatarsView)
    }

}
