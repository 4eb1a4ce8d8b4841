/*
 * Drives the home screen: it loads content lists, turns them into view data, picks a banner for
 * the user's access level and subscription, and forwards item actions to helper presenters. On
 * first attach it reads the access level and loads from the repository cache; a cache error leads
 * to a network fetch through fetchHomeLists. Both paths use the loadLists pipeline, which zips
 * lists with recent-release ids, maps and filters them, and keeps the raw pair in pendingLists.
 * Fetch errors go through onError to view states, and the connectivity listener retries only after
 * an offline failure with no cache. Subscription lookups set flags that showListsByMode reads to
 * choose the banner.
 */
package app.home

import account.remote.UserRepository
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
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import app.base.BasePresenter
import com.fenrivex.AppContainer
import com.fenrivex.model.common.cache.ExpiredContentListCacheException
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.ContentList
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Group
import com.fenrivex.model.common.data.MagazineDocumentList
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.UserFeatures
import com.fenrivex.model.common.data.getFirstLimitedEdition
import com.fenrivex.model.common.data.isCPO
import com.fenrivex.model.common.data.isFenrivexStaffUser
import app.connectivity.ConnectivityMonitor
import app.connectivity.ConnectivityMonitor.ConnectivityListener
import app.core.BuildFlags
import app.download.DownloadState
import app.download.isInitialOrIdle
import errors.ErrorMapper
import app.interactor.AccessModeInteractor
import app.interactor.ConfigLoader
import app.interactor.DocumentViewDataMapper
import app.interactor.LibrariesLoader
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.RecentReleasesInteractor
import app.interactor.SubscriptionAccessChecker
import app.interactor.SubscriptionState
import app.interactor.SubscriptionStatusProvider
import app.interactor.SubscriptionType
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.profile2.UserLoader
import app.magazine.repository.DocumentListsRepository
import analytics.events.ScreenName
import analytics.events.ScreenName.HomeScreen
import app.search.viewmodel.SearchViewModel
import settings.AccessLevel
import app.util.AppResources
import app.util.ErrorMode
import app.util.IconButtonState
import app.util.LimitedCPOEditionExpiredMode
import app.util.LimitedEditionExpiredMode
import app.util.PaymentReactivationMode
import app.viewdata.BannerViewData
import app.viewdata.ChartListViewData
import app.viewdata.ContentImageSize
import app.viewdata.ContentItem
import app.viewdata.GenericViewData
import app.viewdata.ListPosition
import app.viewdata.ListViewData
import app.viewdata.MagazineDocumentViewData
import app.viewdata.RubricListViewData
import app.viewdata.ViewData
import app.viewdata.defaultContentImageSize
import app.viewdata.excludePublicationGroups
import app.viewdata.mapContentList
import app.viewdata.removeEmptyGroups
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * Every dependency defaults to AppContainer.instance, except the five click presenters, which are
 * created new for each HomePresenter; the three parameters without val are only handed to
 * BasePresenter.
 */
open class HomePresenter(
    private val getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor,
    private val listsRepos: DocumentListsRepository = AppContainer.instance.listsRepository,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val getBadgedMagazinesInteractor: RecentReleasesInteractor = AppContainer.instance.getBadgedMagazinesInteractor,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    private val resources: AppResources = AppContainer.instance.resources,
    private val analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor,
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.instance.getSubscriptionStateInteractor,
    private val getUserFromNetworkInteractor: UserLoader = AppContainer.instance.getUserFromNetworkInteractor,
    private val getMagazineMenuParamsInteractorSuite: DocumentViewDataMapper = AppContainer.instance.getMagazineMenuParamsInteractorSuite,
    private val loadLightLibrariesInteractor: LibrariesLoader = AppContainer.instance.loadLightLibrariesInteractor,
    private val isSubscriptionExpiredInteractor: SubscriptionAccessChecker = AppContainer.instance.isSubscriptionExpiredInteractor,
    private val onFavoriteClickedInteractor: MagazineFavoritePresenter = MagazineFavoritePresenter(),
    private val onHiddenTitleClickedInteractor: PublicationGroupPresenter = PublicationGroupPresenter(),
    private val onReadClickedInteractor: MagazineDocumentPresenter = MagazineDocumentPresenter(),
    private val onHandleDownloadInteractorSuite: MagazineDownloadPresenter = MagazineDownloadPresenter(),
    private val onFollowClickedInteractor: FollowPresenter = FollowPresenter(),
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.instance.reactivateWebSubscriptionInteractor
) :
    BasePresenter<HomeView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
    GroupCallback,
    MagazineDocumentDelegate,
    PublicationGroupDelegate,
    ConnectivityListener,
    ActionCallback,
    FollowCallback,
    ScreenTrackable {

    // Raw (content lists, badged ids) pair from the last successful loadLists source, saved before
    // any mapping, so reloadPendingLists can rebuild view data after the banner flags change
    // without a new request; null until a load succeeds.
    private var pendingLists: Pair<List<ContentList<*>>, List<String>>? = null
    // Set only by handleConnectivityError when there is no cached content, cleared at the start of
    // fetchHomeLists, and read by onConnectivityChanged to decide whether a reconnect should
    // refetch.
    private var reloadPending = false
    // In-flight magazine load started by startMagazineDownload; it is disposed before each new
    // load so only the latest tap keeps running.
    private var listsDisposable: Disposable? = null
    // In-flight web reactivation request; observeSubscriptionEvents disposes the old one before
    // starting another.
    private var subscriptionDisposable: Disposable? = null
    // Stays TRIAL_ACCESS until onFirstAttach reads the real level from the access-mode interactor.
    private var accessMode = AccessLevel.TRIAL_ACCESS
    private val isCpoEnabled: Boolean = BuildFlags.isMockApi
    // Default sizes until attachView computes them from resources; buildMagazineItems and
    // pushBadgedLists read this when they map lists.
    private var listsLayout: ContentImageSize = defaultContentImageSize()
    // Both plan flags are only ever set to true, in observeSubscriptionState, and never reset
    // here, so once set they last as long as the presenter.
    private var showCanceledPlan: Boolean = false
    private var showFullAccessPlan: Boolean = false
    // Assigned in onFirstAttach; calling getFollowState before then throws
    // UninitializedPropertyAccessException.
    private lateinit var userFeatures: UserFeatures

    override fun onFirstAttach() {
        super.onFirstAttach()
        view?.expandAndScrollToTop()
        openScreen()
        accessMode = getAccessModeInteractor.getAccessMode()
        userFeatures = userRepository.userFeatures
        connectivityChecker.addListener(this)
        // Runs last because it branches on accessMode, which is assigned just above.
        dispatchAccessMode()
    }

    override fun attachView(view: HomeView) {
        super.attachView(view)
        // Recomputed on every attach, not only the first, so image sizes come from the resources
        // current at that moment.
        listsLayout = createListsLayout()
    }

    // Together with handler and lifecycle this satisfies ScreenTrackable; lifecycle exposes the
    // base disposables, so tracking subscriptions end with the presenter's own.
    override val screen: ScreenName = HomeScreen
    override val handler: ScreenHandler
        get() = analytics

    override val lifecycle: CompositeDisposable
        get() = disposables

    override fun onDestroy() {
        super.onDestroy()
        onHandleDownloadInteractorSuite.clear()
        // Unregistering stops connectivity callbacks, which could otherwise start fetchHomeLists
        // on a destroyed presenter.
        connectivityChecker.removeListener(this)
    }

    // A reconnect triggers a fetch only if an earlier connectivity error found no cache; any other
    // change is ignored.
    override fun onConnectivityChanged(connected: Boolean) {
        when {
            connected && reloadPending -> fetchHomeLists()
            else -> Unit
        }
    }

    /**
     * User Access Mode
     */

    private fun dispatchAccessMode() = when (accessMode) {
        // Access levels other than trial and full load nothing, so the screen keeps no lists until
        // a later fetch.
        AccessLevel.TRIAL_ACCESS -> loadTrialContent()
        AccessLevel.FULL_ACCESS -> loadFullAccessContent()
        else -> Unit
    }

    private fun loadTrialContent() {
        loadMagazineLists()
    }

    private fun loadFullAccessContent() {
        loadMagazineLists()
        // Full access also refreshes the user from the network and then evaluates the subscription
        // type to choose a banner.
        loadMagazineDetails()
    }

    private fun loadMagazineLists() {
        // Skipped when this screen is only passed through to a synthetic destination; a fetch
        // triggered later is not skipped.
        if (!openedSyntheticDestination) {
            // Only the cached content is read here; zipping it with recent releases means that a
            // failure in either one sends the error to handleListsError, which then fetches from
            // the network.
            val lists = listsRepos.cachedContent
                .subscribeOn(Schedulers.io())
            val viewData = loadLists(Singles.zip(lists, getBadgedMagazinesInteractor.getRecentReleases()))
                .observeOn(AndroidSchedulers.mainThread())
            (viewData.subscribeBy(
                    { throwable: Throwable -> handleListsError(throwable) },
                    { list: List<ViewData> ->
                        view?.setLoading(false)
                        // false keeps each row's horizontal scroll when cached lists are shown;
                        // network results in showListsLoaded pass true instead.
                        pushListsToView(list, false)
                    }
                )).addTo(disposables)
        }
    }

    // The library load for the current access mode must complete before the content lists are
    // requested, because andThen subscribes to getContentLists only after the Completable
    // finishes.
    private fun fetchHomeLists() {
        view?.setLoading(true)
        // Cleared before the request so that a reconnect during this fetch does not start a second
        // one; handleConnectivityError sets it again if this fetch fails offline with no cache.
        reloadPending = false

        val lists = accessModeCompletable()
            .subscribeOn(Schedulers.io())
            .andThen(listsRepos.getContentLists())
        val viewData = loadLists(Singles.zip(lists, getBadgedMagazinesInteractor.getRecentReleases()))
            .observeOn(AndroidSchedulers.mainThread())
        (viewData.subscribeBy(
                { throwable: Throwable ->
                    Logger.error("Home lists fetching is failed with error: $throwable")
                    // onError routes the mapped error to a view state and also turns the loading
                    // indicator off.
                    onError(ErrorMapper.map(throwable))
                },
                { list: List<ViewData> -> showListsLoaded(list) }
            )).addTo(disposables)
    }

    private fun accessModeCompletable(): Completable = loadLightLibrariesInteractor.loadLibraries(accessMode)

    // Order matters: the raw pair is saved, then mapped, then hidden publication groups are
    // excluded, then empty sections are dropped, so the filter sees lists as
    // excludePublicationGroups returns them; chart lists lose empty groups last.
    private fun loadLists(source: Single<Pair<List<ContentList<*>>, List<String>>>): Single<List<ViewData>> =
        source
            .doOnSuccess { contentContent -> pendingLists = contentContent }
            .map(::buildMagazineItems)
            .attachBadges()
            .filterEmptySections()
            .map { list -> list.map { item -> item.toCpo() } }

    // The limited-edition expiry comes from the user's first limited edition, or is empty when
    // there is none; mapNotNull drops every list that mapContentList returns as null, and each
    // list decides through isBadgedContent whether to show a timer.
    private fun buildMagazineItems(content: Pair<List<ContentList<*>>, List<String>>): List<ViewData> {
        val expiresAt =
            userRepository.user.getFirstLimitedEdition()?.expiresAt
                .orEmpty()
        val user = userRepository.user
        return content.first.mapNotNull { contentList ->
            contentList.mapContentList(
                badgedMagazineIds = content.second,
                maxSizes = listsLayout,
                limitedEditionsExpiredAt = expiresAt,
                showLimitedEditionsTimer = isBadgedContent(user, contentList),
                isDarkTheme = resources.isDarkTheme()
            )
        }
    }

    // Banners and rubric lists are always kept, other lists only with content, and generic items
    // only with a non-null value; the when has no else branch, so it compiles only while these
    // cases cover every ViewData subtype, and a new subtype needs a branch here.
    private fun Single<List<ViewData>>.filterEmptySections(): Single<List<ViewData>> =
        map { list ->
            list.filter { item ->
                when (item) {
                    is BannerViewData, is RubricListViewData -> true
                    is ListViewData -> item.content.isNotEmpty()
                    is GenericViewData<*> -> item.value != null
                }
            }
        }

    // Only chart lists change, by dropping their empty groups; every other item passes through
    // unchanged.
    private fun ViewData.toCpo() = when (this) {
        is ChartListViewData -> removeEmptyGroups()
        else -> this
    }

    // Removes hidden publication groups from each item; the hidden ids are read from the
    // repository again for every item in the list.
    private fun Single<List<ViewData>>.attachBadges(): Single<List<ViewData>> =
        map { list ->
            list.map { viewData -> viewData.excludePublicationGroups(listsRepos.getHiddenTitleIds()) }
        }

    // An expired cache still carries its lists, so they are shown at once with fresh badge ids, or
    // with none if that lookup fails; any error, expired or not, still ends in a network fetch.
    private fun handleListsError(throwable: Throwable) {
        if (throwable is ExpiredContentListCacheException) {
            val badges = getBadgedMagazinesInteractor.getRecentReleases()
                .observeOn(AndroidSchedulers.mainThread())
            (badges.subscribeBy(
                    { _: Throwable -> throwable.contentLists.pushBadgedLists(listOf()) },
                    { badgedMagazines: List<String> -> throwable.contentLists.pushBadgedLists(badgedMagazines) }
                )).addTo(disposables)
        }

        fetchHomeLists()
    }

    // Maps like buildMagazineItems and applies toCpo, but it neither excludes hidden groups nor
    // filters empty sections, and it does not update pendingLists.
    private fun List<ContentList<*>>.pushBadgedLists(badgedMagazines: List<String>) {
        val user = userRepository.user
        val expiresAt = user.getFirstLimitedEdition()?.expiresAt.orEmpty()
        val list = mapNotNull { contentList ->
            contentList.mapContentList(
                badgedMagazineIds = badgedMagazines,
                maxSizes = listsLayout,
                limitedEditionsExpiredAt = expiresAt,
                showLimitedEditionsTimer = isBadgedContent(user, contentList),
                isDarkTheme = resources.isDarkTheme()
            )?.toCpo()
        }
        pushListsToView(list, false)
    }

    // The canceled non-iOS payment case is checked first, so it wins over the canceled
    // subscription type that the next branch also matches.
    private fun handleUserSession() {
        val userState = getSubscriptionStateInteractor.getSubscriptionInfo()
        when {
            userState.isCanceledNonIosPayment -> {
                // This relies on paymentMethod being non-null whenever isCanceledNonIosPayment
                // is true; a null here throws.
                view?.showAccessMode(PaymentReactivationMode(userState.paymentMethod!!))
            }

            userState.type.isWithoutPaidPlan || userState.type.isCanceled -> {
                view?.showAccessMode(ErrorMode)
            }

            else -> Unit
        }
    }

    private fun handleSubscriptionError(error: ApiMessageError) {
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> showMaintenanceError()
            // Both codes lead to showNoSubscriptionError, which looks up the subscription state
            // again before choosing empty content or skeleton loading.
            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value,
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> showNoSubscriptionError()

            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.showEmptyContent()

            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value,
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> view?.showUnavailableState()

            else -> view?.showProcessingError()
        }
    }

    // Same mapping as handleSubscriptionError except the fallback: unknown codes get the
    // cache-dependent no-content error instead of the processing error.
    private fun handleSubscriptionErrorQuiet(error: ApiMessageError) {
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> showMaintenanceError()
            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value,
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> showNoSubscriptionError()

            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.showEmptyContent()

            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value,
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> view?.showUnavailableState()

            else -> showNoContentError()
        }
    }

    private fun handleReactivationError(error: Error) {
        when (error) {
            is ApiMessageError -> view?.showError(error.message)
            is ConnectivityError -> handleConnectivityError()
            else -> view?.showProcessingError()
        }
    }

    fun onFollowClicked(publicationGroupId: Long) {
        // FollowPresenter reports back through onFollowed or onUnfollowed on this presenter; with
        // no view attached the tap is ignored.
        view?.let { onFollowClickedInteractor.onFollowClicked(publicationGroupId, this, it) }
    }

    fun followPublicationGroup(publicationGroupId: Long) {
        view?.let { onHiddenTitleClickedInteractor.checkAccess(publicationGroupId, this, it) }
    }

    fun updateReadingPosition(id: Long, position: ListPosition) {
        // Reading positions live in the shared SearchViewModel: one ListPosition per list id
        // through putPage, plus a single overall position through setPosition.
        viewDataRepository.putPage(id, position)
    }

    fun saveReadingPosition(position: ListPosition) {
        viewDataRepository.setPosition(position)
    }

    fun clearCachedLists() {
        // Both the per-list and overall positions are wiped, so the next pushListsToView sends
        // empty positions.
        viewDataRepository.clearPages()
        viewDataRepository.resetPosition()
    }

    private fun showTrialPrompt() {
        // Called only after the user sync in loadMagazineDetails completes, whether that sync
        // succeeded or not.
        observeSubscriptionState()
    }

    fun openDocumentSettings(documentId: String) {
        onHandleDownloadInteractorSuite.removeDocument(documentId, this)
    }

    fun removeDocument(documentId: String) {
        onHandleDownloadInteractorSuite.rejectCancel(documentId)
    }

    // Branches are tried in order and the first match wins: isFullAccess, then no stored document
    // (fetch it), then an initial or idle state, then EXPIRED, then Error (check access and
    // retry), then Completed (open). A document that is still downloading and not expired matches
    // nothing, so nothing happens; later branches use downloadedDocument without null checks
    // because of the null branch above.
    fun handleDownloadState(magazineId: String, downloadedDocument: DownloadedDocument?) {
        val downloadState = downloadedDocument?.fileMetaData?.downloadProgress?.state
        view?.let {
            when {
                this.isFullAccess() -> openDownloadedViewer()
                downloadedDocument == null -> onHandleDownloadInteractorSuite.fetchMagazineDocument(magazineId, this, it)
                downloadState.isInitialOrIdle() -> onHandleDownloadInteractorSuite.dismissDocument(downloadedDocument, it)
                downloadedDocument.state == DownloadedDocumentState.EXPIRED -> onHandleDownloadInteractorSuite.showDocumentTitle(downloadedDocument, it)
                downloadState is DownloadState.Error -> onHandleDownloadInteractorSuite.checkAccessAndRetry(downloadedDocument, this, it)
                downloadState is DownloadState.Completed -> onHandleDownloadInteractorSuite.openGroup(downloadedDocument.id, it)
            }
        }
    }

    fun cancelDocumentDownload(documentId: String) {
        onHandleDownloadInteractorSuite.onDocumentSelected(documentId)
    }

    // Its callers treat true as the case that goes to openDownloadedViewer, and it is passed as
    // isTrialMode in getFollowState.
    fun isFullAccess(): Boolean = accessMode.isTrial

    // True when the subscription interactor reports access blocked for lack of a subscription.
    fun isDownloadMode(): Boolean = isSubscriptionExpiredInteractor.blockedByNoSubscription()

    // With no view attached, isContentOpenable is false. Selected content opens only outside
    // download mode, and only magazine documents show a menu, though every opened item has its
    // download state reset. In download mode the access sheet is shown whatever the selection;
    // otherwise unselected content does nothing.
    fun openContent(content: ContentItem) {
        val isContentOpenable = view?.isContentSelected(content) ?: false
        when {
            isContentOpenable && isDownloadMode().not() -> {
                (content as? MagazineDocumentViewData)?.let {
                    showMagazineData(it)
                }
                view?.resetDownloadState(content)
            }

            isDownloadMode() -> handleUserSession()
        }
    }

    fun openDownloadedViewer() {
        // isTablet returns the build flag kept in isCpoEnabled, so the choice between the
        // registration page and popping to home is fixed per build unless a subclass overrides it.
        if (isTablet()) view?.openRegistrationPage()
        else view?.popToHome()
    }

    fun openDocumentById(documentId: String) {
        onHandleDownloadInteractorSuite.cancelDownload(documentId, this)
    }

    fun showDocument(documentId: String) {
        view?.let { onHandleDownloadInteractorSuite.retryDownloadById(documentId, this, it) }
    }

    // Open so that subclasses or tests can change the branch taken by openDownloadedViewer.
    open fun isTablet(): Boolean = isCpoEnabled

    fun openMagazineGroup(magazineId: String, publicationGroupId: Long) {
        view?.let {
            onFavoriteClickedInteractor.onFavoriteClicked(magazineId, publicationGroupId, this, it)
        }
    }

    fun startMagazineDownload(magazineId: String) {
        view?.apply {
            listsDisposable?.dispose()
            setLoading(true)
            // this@HomePresenter is needed because inside apply this is the view; the returned
            // Disposable is kept so the next tap can cancel this load.
            listsDisposable = onReadClickedInteractor.loadMagazine(magazineId, this@HomePresenter, this)
        }
    }

    fun observeUserSession() {
        // Single.just evaluates getSubscriptionInfo right away on the calling thread, so
        // subscribeOn(io) does not move that read; only the result is delivered on the main
        // thread.
        val userStates = Single.just(getSubscriptionStateInteractor.getSubscriptionInfo())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        (userStates.subscribeBy(onSuccess = { userState: SubscriptionState ->
                when {
                    // Checked before the subscription state, so when this is true no access sheet
                    // is shown.
                    isFullAccess() -> openDownloadedViewer()
                    userState.isCanceledNonIosPayment ->
                        view?.showAccessMode(PaymentReactivationMode(userState.paymentMethod!!))

                    userState.type.isWithoutPaidPlan || userState.type.isCanceled ->
                        view?.showAccessMode(ErrorMode)

                    else -> Unit
                }
            })).addTo(disposables)
    }

    private fun observeSubscriptionEvents() {
        subscriptionDisposable?.dispose()
        // The disposable is both kept in subscriptionDisposable and added to disposables, so it is
        // released either by the next reactivation or with the presenter; a successful
        // reactivation refetches the lists.
        val reactivation = reactivateWebSubscriptionInteractor
            .reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
        subscriptionDisposable = (reactivation.subscribeBy(
                { throwable: Throwable -> handleReactivationError(ErrorMapper.map(throwable)) },
                { fetchHomeLists() }
            )).addTo(disposables)
    }

    fun openSystemBrowser() {
        // A null payment method falls into else, so it also starts the web reactivation, as does
        // any value other than "android" or "ios".
        when (getSubscriptionStateInteractor.getSubscriptionInfo().paymentMethod) {
            "android" -> view?.openSubscriptionsPage()
            "ios" -> Unit
            else -> observeSubscriptionEvents()
        }
    }

    private fun showMagazineData(magazineViewData: MagazineDocumentViewData) {
        view?.apply {
            // The download presenter starts watching this document before the menu state built
            // from the same view data is applied.
            onHandleDownloadInteractorSuite.observeIfDownloadable(magazineViewData.documentId, this@HomePresenter, this)
            applyContentAction(getMagazineMenuParamsInteractorSuite.buildMagazineState(magazineViewData))
        }
    }

    private fun reloadPendingLists() {
        // Returns early if nothing has loaded yet; loadLists stores the same snapshot in
        // pendingLists again.
        val snapshot = pendingLists ?: return
        val source = Single.just(snapshot)
            .subscribeOn(Schedulers.io())
        // Errors become an empty list, and an empty result is not pushed, so a failed rebuild
        // leaves the current lists on screen.
        val viewData = loadLists(source)
            .onErrorReturn { emptyList() }
            .observeOn(AndroidSchedulers.mainThread())
        (viewData.subscribeBy(onSuccess = { list: List<ViewData> ->
                if (list.isNotEmpty()) {
                    pushListsToView(list, false)
                }
            })).addTo(disposables)
    }

    open fun loadMagazineDetails() {
        if (!openedSyntheticDestination) {
            // The loaded user is discarded and errors are swallowed by onErrorComplete, so the
            // subscription check in showTrialPrompt runs even when the network sync fails.
            val userSync = getUserFromNetworkInteractor.loadUser()
                .subscribeOn(Schedulers.io())
                .ignoreElement()
                .onErrorComplete()
                .observeOn(AndroidSchedulers.mainThread())
            (userSync.subscribeBy(onComplete = { showTrialPrompt() })).addTo(disposables)
        }
    }

    private fun observeSubscriptionState() {
        // As in observeUserSession, the subscription info is read eagerly by Single.just before
        // subscribeOn applies.
        val subscriptionType = Single.just(getSubscriptionStateInteractor.getSubscriptionInfo().type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        (subscriptionType.subscribeBy(onSuccess = { userState: SubscriptionType ->
                when {
                    // The first two handled types both select the no-subscription banner; canceled
                    // selects the reactivation banner, and every other type leaves the flags
                    // unchanged.
                    SubscriptionType.CANDYLAND == userState -> {
                        showFullAccessPlan = true
                    }

                    SubscriptionType.NO_SUBSCRIPTION == userState -> {
                        showFullAccessPlan = true
                    }

                    SubscriptionType.CANCELED == userState -> {
                        showCanceledPlan = true
                    }

                    else -> Unit
                }
                if (listsRepos.hasContentCache()) {
                    // The banner is refreshed right away only when cached content exists;
                    // reloadPendingLists then rebuilds the lists from the last snapshot.
                    showListsByMode()
                }
                reloadPendingLists()
            })).addTo(disposables)
    }

    public fun refreshOnResume() {
        // Positions are cleared before the refetch, so fresh lists are not scrolled to old
        // offsets; the fetch runs for every access level, unlike dispatchAccessMode.
        clearCachedLists()
        fetchHomeLists()
        if (accessMode == AccessLevel.FULL_ACCESS)
            loadMagazineDetails()
    }

    private fun showNoContentError() {
        when {
            // With cached lists on screen the view gets a data error; without a cache it gets the
            // full load-error state.
            listsRepos.hasContentCache() -> view?.showNoDataError()
            else -> view?.showLoadError()
        }
    }

    private fun showMaintenanceError() {
        when {
            listsRepos.hasContentCache() -> view?.showMaintenanceError()
            else -> view?.showErrorState()
        }
    }

    private fun showNoSubscriptionError() {
        val userStates = Single.just(getSubscriptionStateInteractor.getSubscriptionInfo())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        (userStates.subscribeBy(onSuccess = { userState: SubscriptionState ->
                when {
                    // Canceled non-iOS payments get empty content; every other state gets skeleton
                    // loading.
                    userState.isCanceledNonIosPayment -> view?.showEmptyContent()
                    else -> view?.showSkeletonLoading()
                }
            })).addTo(disposables)
    }

    private fun handleConnectivityError() {
        when {
            // Only the no-cache branch arms reloadPending; with a cache the stale lists stay on
            // screen and a reconnect does not refetch.
            listsRepos.hasContentCache() -> view?.showNoConnection()
            else -> {
                view?.showOfflineState()
                reloadPending = true
            }
        }
    }

    private fun pushListsToView(
        listMagazine: List<ViewData>,
        resetChildScrolling: Boolean
    ) {
        // The banner is chosen before the lists are sent, and the lists travel with both the
        // per-list positions and the overall position from the shared view model.
        showListsByMode()
        view?.showContentLists(
            listMagazine,
            viewFlags,
            getReadingPositions(),
            resetChildScrolling
        )
    }

    private fun showListsLoaded(listMagazine: List<ViewData>) {
        view?.setLoading(false)
        pushListsToView(listMagazine, true)
    }

    // Priority runs trial, then no-subscription plan, then canceled plan; for example, a trial
    // user with showCanceledPlan set still sees the registration banner. The canceled branch reads
    // the subscription info again to pass isCanceledNonIosPayment.
    private fun showListsByMode() {
        when {
            accessMode.isTrial -> view?.showRegistrationBanner(getReadingPositions())
            showFullAccessPlan -> {
                view?.showNoSubscriptionBanner(getReadingPositions())
            }

            showCanceledPlan -> {
                val isCanceled = getSubscriptionStateInteractor.getSubscriptionInfo().isCanceledNonIosPayment
                view?.showReactivationBanner(
                    getReadingPositions(),
                    isCanceled
                )
            }

            else -> Unit
        }
    }

    fun getReadingPositions(): Map<Long, ListPosition> =
        viewDataRepository.pages

    private val viewFlags: ListPosition
        get() = viewDataRepository.getPosition()

    // Each entry is a pair of integer sizes that mapContentList receives as maxSizes.
    private fun createListsLayout() =
        ContentImageSize(
            magazineCover = getCoverSize(),
            boxedPage = getLimitedEditionPadding(),
            boxedCover = getLargeCoverSize(),
            chart = getSmallCoverSize()
        )

    // The numbers below are dimension resource ids.
    private fun getCoverSize(): Pair<Int, Int> = resources.getDimensions(2131165445, 2131165442)

    private fun getLimitedEditionPadding(): Pair<Int, Int> =
        resources.getDimensions(
            2131165441,
            2131165440
        )

    // The scaled dimension becomes the first value and four thirds of it the second, both
    // truncated; for example, c = 150.75 gives (150, 201), because 4 × 150.75 / 3 = 201.
    private fun getLargeCoverSize() =
        resources.getScaledDimen(2131165450, 0.56f).let { c -> c.toInt() to (4 * c / 3).toInt() }

    private fun getSmallCoverSize(): Pair<Int, Int> = resources.getDimensions(2131165431, 2131165430)

    fun openPublication(publicationGroupId: Long) {
        // The group presenter reports back through onGroupHidden or onGroupRevealed on this
        // presenter.
        onHiddenTitleClickedInteractor.hideGroup(publicationGroupId, this)
    }

    override fun onGroupHidden(publicationGroupId: Long) {
        // Icon states are refreshed before the group is removed from the lists and the toast is
        // shown.
        view?.apply {
            notifyIconButtonStateUpdated()
            onPublicationGroupRemoved(publicationGroupId)
            showGroupHideToast()
        }
    }

    override fun onGroupRevealed() {
        view?.apply {
            notifyIconButtonStateUpdated()
            showGroupRevealToast()
        }
    }

    // Returns null when the user lacks the follow feature; otherwise the button is enabled only
    // for groups that are not hidden, and isTrialMode takes the value of isFullAccess.
    fun getFollowState(publicationGroupId: Long): IconButtonState? =
        if (userFeatures.hasFollowFeature()) IconButtonState.create(
            isFollowing = listsRepos.isFollowing(publicationGroupId),
            isEnabled = listsRepos.isHidden(publicationGroupId).not(),
            isTrialMode = isFullAccess()
        ) else null

    override fun onGroupLoaded(group: Group) {
        val limitedEdition = group.limitedEdition
        // Only a CPO limited edition gets the mode that carries its external and tracking URLs; a
        // group with no limited edition, or with a non-CPO one, gets the plain mode with just the
        // name.
        val mode = if (limitedEdition != null && limitedEdition.isCPO) {
            LimitedCPOEditionExpiredMode(
                limitedEdition.externalUrl,
                limitedEdition.internalTrackingUrl,
                group.name
            )
        } else {
            LimitedEditionExpiredMode(group.name)
        }
        view?.showAccessMode(mode)
    }

    // Uses the stricter handler, with the processing error as its fallback, and unlike onError it
    // leaves the loading indicator unchanged.
    override fun onError2(error: Error) {
        when (error) {
            is ApiMessageError -> handleSubscriptionError(error)
            is ConnectivityError -> handleConnectivityError()
            else -> view?.showProcessingError()
        }
    }

    override fun onError(error: Error) {
        when (error) {
            is ApiMessageError -> handleSubscriptionErrorQuiet(error)
            is ConnectivityError -> handleConnectivityError()
            else -> showNoContentError()
        }
        // Runs after any error branch, so loading stops even when the error only shows a
        // toast-style message.
        view?.setLoading(false)
    }

    override fun onFollowed() {
        // Refreshes icon states before confirming with a toast; onUnfollowed below does the same.
        view?.apply {
            notifyIconButtonStateUpdated()
            showFollowToast()
        }
    }

    override fun onUnfollowed() {
        view?.apply {
            notifyIconButtonStateUpdated()
            showUnfollowedToast()
        }
    }

    // The timer shows only for magazine document lists whose limitedEditions.showCounter is true
    // and whose user fails the staff-user check; a null limitedEditions counts as false.
    private fun isBadgedContent(user: User, contentList: ContentList<*>): Boolean =
        if (contentList is MagazineDocumentList) user.isFenrivexStaffUser().not() && ((contentList.limitedEditions?.showCounter) ?: false)
        else false
}
