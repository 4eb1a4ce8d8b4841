/*
 * Drives a magazine detail screen. It first works out which document to load: a known id or slug,
 * the slug from the read info, or the newest issue of a publication group. It fetches that
 * document as a Single, caches it in magazineDocument and magazineDetails, then loads publisher
 * and similar items and passes everything to the attached MagazineView. After a load with full
 * access, it watches the stored download state so downloadedDocument stays current, and that field
 * drives the read, download, retry and cancel actions. Follow, hide and favorite toggles call
 * interactors and then copy local repository state back into both cached models. Server "action
 * required" codes decide whether reading opens the reader or shows a mode screen.
 */
package app.magazine

import app.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.zipWith
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.AnalyticsEvent
import analytics.events.ScreenName
import app.connectivity.ConnectionStatus
import app.connectivity.ConnectivityMonitor
import app.connectivity.DownloadSettingsState
import app.connectivity.ReadSettingsState
import app.connectivity.SettingsMode
import app.download.DownloadState
import app.download2.DeleteEventTracker
import app.download2.DocumentDeleter
import app.download2.DocumentDownloader
import app.download2.DownloadDocumentInteractor
import app.download2.ExpireEventTracker
import app.download2.ExpiredDocumentsCleaner
import app.download2.SingleDocumentEventTracker
import app.downloads.DownloadedDocumentDao
import app.dto.Section
import app.interactor.AccessModeInteractor
import app.interactor.ConfigLoader
import app.interactor.DocumentAccessResolver
import app.interactor.EditionAccessPolicy
import app.interactor.FavoriteAdder
import app.interactor.FavoriteDocumentUseCase
import app.interactor.FollowGroupInteractor
import app.interactor.FollowGroupInteractor2
import app.interactor.GetMagazineDocumentFromNetworkInteractor
import app.interactor.HideGroupInteractor
import app.interactor.MagazineLibraryAdder
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.SubscriptionStatusProvider
import app.interactor.SubscriptionType
import app.interactor.UnfollowGroupInteractor
import app.magazine.repository.DocumentListsRepository
import app.search.viewmodel.SearchViewModel
import app.search2.SearchRepository
import app.tracking.containsHideTitle
import app.tracking.containsReadLatest
import app.tracking.containsUnsubscribe
import app.tracking.containsViewLatest
import app.util.ActiveMode
import app.util.AppMode
import app.util.AppResources
import app.util.ErrorMode
import app.util.LimitedCPOEditionExpiredMode
import app.util.LimitedEditionExpiredMode
import app.util.LoadingMode
import app.util.ReadyMode
import app.util.RestoredMode
import errors.ErrorMapper
import com.fenrivex.AppContainer
import com.fenrivex.common.InsufficientCacheDirSpaceException
import com.fenrivex.common.MemoryAllocationException
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.FavoriteMagazineState
import com.fenrivex.model.common.data.FileMetaData
import com.fenrivex.model.common.data.FollowedGroupPair
import com.fenrivex.model.common.data.Group
import com.fenrivex.model.common.data.HiddenGroupPair
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.ReadMagazineInfo
import com.fenrivex.model.common.data.SearchItem
import com.fenrivex.model.common.data.UserFeatures
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.isCPO
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isCandylandConfirmEmail
import com.fenrivex.model.common.data.isCandylandRegister
import com.fenrivex.model.common.data.isDownloadInProgress
import com.fenrivex.model.common.data.isEmpty
import com.fenrivex.model.common.data.showActionMenu
import com.fenrivex.model.documents.DownloadCanceledException
import settings.AccessLevel

/**
 * Every collaborator defaults to the shared AppContainer instance, and any of them can be replaced
 * by passing another; the last three only go to BasePresenter. isLimitedEdition only changes how
 * subscription errors are shown, and the externalParams flags set the one-off prompt fields below.
 */
open class MagazineDetailPresenter(
    private val idOrSlug: String?,
    private val readInfo: ReadMagazineInfo?,
    private val fromPushNotification: Boolean,
    private val isLimitedEdition: Boolean,
    private val externalParams: ArrayList<String>?,
    private val getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor,
    private val documentsRepository: DownloadedDocumentDao = AppContainer.instance.documentsRepository,
    private val listsRepository: DocumentListsRepository = AppContainer.instance.listsRepository,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val searchRepository: SearchRepository = AppContainer.instance.searchRepository,
    val resources: AppResources = AppContainer.instance.resources,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    private val getMagazineDocumentFromNetworkInteractor: GetMagazineDocumentFromNetworkInteractor = AppContainer.instance.getMagazineDocumentFromNetworkInteractor,
    private val downloadInteractor: DownloadDocumentInteractor = AppContainer.instance.downloadInteractor,
    private val favoriteInteractor: FavoriteAdder = AppContainer.instance.favoriteInteractor,
    private val unfavoriteInteractor: FavoriteDocumentUseCase = AppContainer.instance.unfavoriteInteractor,
    private val followInteractor: FollowGroupInteractor2 = AppContainer.instance.followInteractor,
    private val unfollowInteractor: FollowGroupInteractor = AppContainer.instance.unfollowInteractor,
    private val deleteBadgeFromMagazineInteractor: MagazineLibraryAdder = AppContainer.instance.deleteBadgeFromMagazineInteractor,
    private val hidePublicationGroupInteractor: HideGroupInteractor = AppContainer.instance.hidePublicatioGroupInteractor,
    private val revealPublicationGroupInteractor: UnfollowGroupInteractor = AppContainer.instance.revealPublicationGroupInteractor,
    private val retryDownloadInteractor: DocumentDownloader = AppContainer.instance.retryDownloadInteractor,
    private val cancelDownloadInteractor: DocumentDeleter = AppContainer.instance.cancelDownloadInteractor,
    private val removeDocumentInteractor: ExpiredDocumentsCleaner = AppContainer.instance.removeDocumentInteractor,
    private val downloadCancelPressInteractor: ExpireEventTracker = AppContainer.instance.downloadCancelPressInteractor,
    private val downloadCancelConfirmInteractor: DeleteEventTracker = AppContainer.instance.downloadCancelConfirmInteractor,
    private val downloadCancelRejectInteractor: SingleDocumentEventTracker = AppContainer.instance.downloadCancelRejectInteractor,
    private val checkNetworkSettingsInteractor: DocumentAccessResolver = AppContainer.instance.checkNetworkSettingsInteractor,
    private val shouldUpdateActionRequiredInteractor: EditionAccessPolicy = AppContainer.instance.shouldUpdateActionRequiredInteractor,
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.instance.getSubscriptionStateInteractor,
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.instance.reactivateWebSubscriptionInteractor,
    private val analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<MagazineView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor), ConnectivityMonitor.ConnectivityListener, ScreenTrackable {
    // Null until the first details load starts. A finished Single subscription reports isDisposed,
    // so onActionRequired reads a disposed value as "a load has completed" and
    // applyMagazineDetails reads null as "never loaded".
    private var detailsSubscription: Disposable? = null
    private var favoriteSubscription: Disposable? = null
    private var followSubscription: Disposable? = null
    private var hideSubscription: Disposable? = null
    // Replaced by each downloadMagazineDocument call and disposed in onStop; the download progress
    // itself arrives through downloadedSubscription, not here.
    private var downloadSubscription: Disposable? = null
    // Holds the single stored-state observer for the current document; observeDownloadedDocument
    // disposes the old one before replacing it, and onStop ends it.
    private var downloadedSubscription: Disposable? = null
    private var reactivateSubscription: Disposable? = null
    // Assigned inside fetchByIdOrSlug on the first successful fetch; shareMagazine and
    // toggleFavorite check isInitialized before reading it.
    private lateinit var magazineDocument: MagazineDocument
    // Whether this is initialized decides the error screens: with details loaded, errors keep the
    // content, and without them they replace it. loadStandaloneRelated swaps in a copy that
    // carries moreLikeThis.
    lateinit var magazineDetails: MagazineViewData
    private lateinit var userFeatures: UserFeatures
    // Latest value emitted by observeDocumentState; null means there is no local copy, so
    // openDownloadedDocument starts a fresh download instead of a re-download.
    private var downloadedDocument: DownloadedDocument? = null
    // Server code taken from label2 of the last fetch; the when blocks in
    // handleActionRequiredOrOpen, applyActionRequired and openWithActionRequired branch on it.
    private var actionRequired: String? = null
    // Set by onActionRequired and cleared the first time handleCandylandAction runs, so each
    // pushed action is handled at most once.
    private var pendingActionRequired: String? = null
    // Set only when a connectivity error hits before any details exist; each load clears it, and
    // onConnectivityChanged reloads only while it is true.
    private var pendingReload = false
    // True when readInfo was given; onMagazineDetailsLoaded clears it and opens the reader, unless
    // a download or follow prompt is shown first.
    private var pendingReadMagazine = readInfo != null
    // Kept here so attachView can apply the same loading state to a newly attached view.
    private var loadingShown = false
    private var showDownloadPrompt = externalParams.containsHideTitle()
    // When set, the first load treats the id or slug as a group slug and fetches the group's
    // latest issue.
    private var fetchLatestInGroup = externalParams.containsViewLatest() || externalParams.containsReadLatest()
    private var showFollowPrompt = externalParams.containsUnsubscribe()
    // Null in latest-in-group mode. For example, with idOrSlug "my-group" and no read info, the
    // first load calls fetchMagazine("my-group", true). Once fetchLatestGroupMagazine stores the
    // group's returned id, say "123", reloads call fetchMagazine("123", false).
    private var resolvedIdOrSlug: String? = if (fetchLatestInGroup) null else idOrSlug
    override val handler: ScreenHandler get() = analytics
    override val screen: ScreenName = ScreenName.MagazineDetailsScreen
    // Starts as trial and is replaced in attachView. Toggles, menu setup and download observation
    // all branch on it.
    private var accessMode = AccessLevel.TRIAL_ACCESS

    // Order matters: accessMode and userFeatures must be set before applyMagazineDetails, because
    // applyAccessMode reads userFeatures.documentFeatures. Push-open tracking runs on every
    // attach.
    override fun attachView(view: MagazineView) {
        super.attachView(view)
        setLoading(loadingShown)
        accessMode = getAccessModeInteractor.getAccessMode()
        userFeatures = userRepository.userFeatures
        applyMagazineDetails()
        // Paired with removeListener in onStop, so a view that is attached again after a stop
        // registers again.
        connectivityChecker.addListener(this)
        trackPushOpen()
    }

    override fun detachView() {
        super.detachView()
        openScreen()
    }

    // Keeps the new code only when it differs and the policy allows leaving the current code; the
    // check is made with the old value, not the new one.
    override fun onActionRequiredChanged(actionRequired: String?) {
        super.onActionRequiredChanged(actionRequired)
        if (actionRequired != this.actionRequired) {
            if (shouldUpdateActionRequiredInteractor.isActionAllowed(this.actionRequired)) {
                this.actionRequired = actionRequired
            }
        }
    }

    // If a details load has already finished, successfully or not, the action is handled now;
    // otherwise onMagazineDetailsLoaded handles it after the load succeeds.
    override fun onActionRequired(actionRequired: String) {
        viewDataRepository.clearRequiredAction()
        pendingActionRequired = actionRequired
        val disposable = detailsSubscription
        if (disposable != null && disposable.isDisposed) {
            handleCandylandAction()
        }
    }

    // Without a stored document, this downloads the freshly fetched magazineDocument; with one, it
    // downloads the stored entry again using that entry's own URL.
    fun openDownloadedDocument() {
        val doc = downloadedDocument
        if (doc == null) {
            handleDownloadRequest()
        } else {
            handleDownloadAvailability(doc)
        }
    }

    /**
     * Checks the network settings and downloads the current magazine document if allowed.
     */
    open fun handleDownloadRequest() {
        // Reads magazineDocument, so the details must have been fetched before this is called.
        val accessState = checkNetworkSettingsInteractor.getAccessState(
            documentId = magazineDocument.id,
            pdfUrl = magazineDocument.pdfUrl,
            mode = SettingsMode.DOWNLOAD
        )

        // Only AVAILABLE downloads right away. Both restricted statuses place the download inside
        // the callback given to the view, so it runs only if the view invokes that callback. No
        // connection just hides loading, and any other status does nothing.
        when (accessState.status) {
            ConnectionStatus.AVAILABLE -> {
                downloadMagazineDocument()
            }
            ConnectionStatus.RESTRICTED_ON_METERED_NETWORK -> {
                view?.requireLogin {
                    downloadMagazineDocument()
                }
            }
            ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> {
                view?.checkSubscription {
                    downloadMagazineDocument()
                }
            }
            ConnectionStatus.RESTRICTED_NO_CONNECTION -> view?.hideLoading()
            else -> {
            }
        }
    }

    /**
     * Checks the network settings and downloads the already known document again if allowed.
     */
    private fun handleDownloadAvailability(doc: DownloadedDocument) {
        // Same gate as handleDownloadRequest, but built from the stored document's id and URL
        // rather than the fetched magazine.
        val accessState = checkNetworkSettingsInteractor.getAccessState(
            documentId = doc.id,
            pdfUrl = doc.documentUrl,
            mode = SettingsMode.DOWNLOAD
        )

        when (accessState.status) {
            ConnectionStatus.AVAILABLE -> performDownload(doc)
            ConnectionStatus.RESTRICTED_ON_METERED_NETWORK -> {
                view?.requireLogin {
                    performDownload(doc)
                }
            }
            ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> {
                view?.checkSubscription {
                    performDownload(doc)
                }
            }
            ConnectionStatus.RESTRICTED_NO_CONNECTION -> view?.hideLoading()
            else -> {
            }
        }
    }

    // Same status gate as the download paths, except that a successful retry also opens the
    // reader; with no stored document, nothing happens.
    fun retryDownloadedDocument() {
        downloadedDocument?.let { doc ->
            val accessState = checkNetworkSettingsInteractor.getAccessState(
                documentId = doc.id,
                pdfUrl = doc.documentUrl,
                mode = SettingsMode.DOWNLOAD
            )

            when (accessState.status) {
                ConnectionStatus.AVAILABLE -> retryDownload(doc)
                ConnectionStatus.RESTRICTED_ON_METERED_NETWORK -> {
                    view?.requireLogin {
                        retryDownload(doc)
                    }
                }
                ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> {
                    view?.checkSubscription {
                        retryDownload(doc)
                    }
                }
                ConnectionStatus.RESTRICTED_NO_CONNECTION -> view?.hideLoading()
                else -> {
                }
            }
        }
    }

    // Only reports the stored document to the reject tracker; nothing is deleted here.
    fun confirmDownloadCancel() {
        downloadedDocument?.let { doc ->
            downloadCancelRejectInteractor.trackDocument(doc)
        }
    }

    // Reports the press and shows the empty state; with no stored document, neither happens.
    fun onDownloadCancelPressed() {
        downloadedDocument?.let { doc ->
            downloadCancelPressInteractor.trackExpire(doc)
            view?.showEmptyState()
        }
    }

    fun onDownloadPerform() {
    }

    // The isInitialized check makes this a no-op before the first successful fetch.
    fun shareMagazine() {
        if (::magazineDocument.isInitialized) {
            val document = magazineDocument
            view?.showPublicationLink(document.group.name, document.shareLink)
        }
    }

    // Arguments go to the view in the order name, owner profile id, then group id, all taken from
    // the stored document rather than the fetched magazine.
    fun openGroupFromDownload() {
        val doc = downloadedDocument ?: return
        val publisher = doc.ownerProfile
        val groupSlug = doc.groupId
        val publisherSlug = publisher.id
        val groupName = doc.groupName
        view?.openPublicationGroup(groupName, publisherSlug, groupSlug)
    }

    // Reports the confirmation first, then deletes. ignoreElement turns the result into a
    // Completable, and a failure is only logged, so the view changes only through the
    // download-state observer.
    fun cancelDownloadedDocument() {
        downloadedDocument?.let { doc ->
            downloadCancelConfirmInteractor.trackDelete(doc)
            cancelDownloadInteractor.deleteDocument(doc)
                .ignoreElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { Logger.error("Document delete error : $it") })
                .addTo(disposables)
        }
    }

    fun checkPlatformSupport() {
        val state = getSubscriptionStateInteractor.getSubscriptionInfo()
        // "android" opens the store's subscriptions page and "ios" does nothing. Any other platform value triggers a
        // web reactivation, which reloads details on success.
        when (state.paymentMethod) {
            "android" -> view?.openGooglePlay()
            "ios" -> {
            }
            else -> reactivateWebSubscription()
        }
    }

    fun showDownloadedDocumentTitle() {
        downloadedDocument?.let { view?.setTitle(it.title) }
    }

    // Trial users get the register prompt instead of any change for all three toggles; the other
    // access levels reach the real handlers.
    fun onFavoriteToggled(isFavorite: Boolean) {
        if (accessMode.isTrial) view?.showRegister() else toggleFavorite(isFavorite)
    }

    fun onFollowToggled(isFollowing: Boolean) {
        if (accessMode.isTrial) view?.showRegister() else toggleGroupFollow(isFollowing)
    }

    // Unchecking goes straight to applyHideToggle, while checking calls the view's showTrialEnded
    // instead of hiding the group.
    fun onHideToggled(isHidden: Boolean) {
        if (accessMode.isTrial) view?.showRegister() else applyHideToggleOrTrial(isHidden)
    }

    // retry() resubscribes on every error without a limit, and the result is not observed; the
    // screen updates only through the download-state stream.
    fun removeDownloadedDocument() {
        downloadedDocument?.let {
            removeDocumentInteractor.deleteDocuments(listOf(it))
                .observeOn(AndroidSchedulers.mainThread())
                .retry()
                .subscribe()
                .addTo(disposables)
        }
    }

    // Reuses resolvedIdOrSlug, so after a latest-in-group load this refetches the same resolved
    // issue.
    fun reloadMagazine() {
        loadMagazineDetails()
    }

    // Unlike applyActionRequired, this has no register branch and falls back to a download rather
    // than to reading. For example, a null actionRequired starts handleDownloadRequest. It also
    // compares against TRIAL_ACCESS directly instead of using isTrial.
    fun handleActionRequiredOrOpen() {
        if (accessMode == AccessLevel.TRIAL_ACCESS) {
            view?.showRegister()
            return
        }

        when (actionRequired) {
            ErrorCode.CANDYLAND_CONFIRM_EMAIL.value -> showMode(ActiveMode)
            ErrorCode.CANDYLAND_BUY_SUBSCRIPTION_ALT.value, ErrorCode.CANDYLAND_BUY_SUBSCRIPTION.value ->
                showMode(ErrorMode)
            ErrorCode.LIMITED_EDITION_DOI_MUST_SUBSCRIBE.value -> showMode(LoadingMode)
            ErrorCode.LIMITED_EDITION_PAYING_USER_PERIOD_EXPIRED.value ->
                showLimitedEditionDialog(magazineDocument.group)

            ErrorCode.LIMITED_EDITION_NON_RENEWING_PLAN_EXPIRED.value -> showMode(ReadyMode)
            ErrorCode.LIMITED_EDITION_NOT_RENEWING_PLAN.value -> showMode(RestoredMode)
            else -> handleDownloadRequest()
        }
    }

    // Clearing the flag stops applyHideToggle from refreshing title visibility on later toggles;
    // the visibility is then refreshed once here.
    fun clearDownloadPromptAndRefresh() {
        showDownloadPrompt = false
        view?.setTitleVisibility(magazineDetails.group.isHidden, accessMode.isTrial)
    }

    fun clearFollowPrompt() {
        showFollowPrompt = false
    }

    // Same code table as openWithActionRequired; an unmatched or null code reads the magazine
    // without a start page.
    fun applyActionRequired() {
        when (actionRequired) {
            ErrorCode.CANDYLAND_CONFIRM_EMAIL.value -> showMode(ActiveMode)
            ErrorCode.CANDYLAND_BUY_SUBSCRIPTION_ALT.value, ErrorCode.CANDYLAND_BUY_SUBSCRIPTION.value ->
                showMode(ErrorMode)
            ErrorCode.CANDYLAND_REGISTER.value, ErrorCode.LIMITED_EDITION_GUEST_MUST_REGISTER.value ->
                view?.showRegister()
            ErrorCode.LIMITED_EDITION_DOI_MUST_SUBSCRIBE.value -> showMode(LoadingMode)
            ErrorCode.LIMITED_EDITION_PAYING_USER_PERIOD_EXPIRED.value ->
                showLimitedEditionDialog(magazineDocument.group)

            ErrorCode.LIMITED_EDITION_NON_RENEWING_PLAN_EXPIRED.value -> showMode(ReadyMode)
            ErrorCode.LIMITED_EDITION_NOT_RENEWING_PLAN.value -> showMode(RestoredMode)
            else -> readMagazine()
        }
    }

    // Disposes the shared CompositeDisposable. RxJava disposes anything added to it afterwards
    // right away, so later subscriptions made through addTo on this presenter stop at once.
    fun clearRequests() {
        disposables.dispose()
    }

    // Reloads only after a connectivity failure that left the screen with no details; a simple
    // reconnect does nothing.
    override fun onConnectivityChanged(connected: Boolean) {
        if (connected && pendingReload) loadMagazineDetails()
    }

    // Stops only the download and stored-state subscriptions and the connectivity listener. The
    // details, favorite, follow and hide requests keep running.
    override fun onStop() {
        super.onStop()
        downloadSubscription?.dispose()
        downloadedSubscription?.dispose()
        connectivityChecker.removeListener(this)
    }

    // The first attach, or an attach while no details exist yet, starts a network load. Later
    // attaches re-render the cached data and re-read local follow, favorite and hidden state
    // without a network call; with full access they also restart download observation.
    private fun applyMagazineDetails() {
        if (detailsSubscription == null || !::magazineDetails.isInitialized) {
            loadMagazineDetails()
        } else {
            applyAccessMode()
            showAdditionalMagazineData(magazineDetails.publications, magazineDetails.moreLikeThis)
            if (accessMode == AccessLevel.FULL_ACCESS) {
                syncFollowState()
                syncFavoriteState()
                syncHiddenState()
                view?.run {
                    updateFavoriteState(magazineDetails.isFavorite, magazineDetails.isReadableAndVisible(), accessMode.isTrial)
                    updateFollowState(magazineDetails.group.isFollowing, magazineDetails.isReadableAndVisible(), accessMode.isTrial)
                    setTitleVisibility(magazineDetails.group.isHidden, accessMode.isTrial)
                }
                observeDownloadedDocument(magazineDetails.id)
            }
        }
    }

    private fun loadMagazineDetails() {
        // Fallback chain: resolved id, then the read-info slug, then the constructor id or slug.
        // If all three are null, nothing loads and the loading state stays as it was.
        val id = resolvedIdOrSlug ?: readInfo?.slug ?: idOrSlug ?: return
        setLoading(true)
        pendingReload = false
        // The latest-in-group path is taken only while no id has been resolved yet, so it runs at
        // most until the group lookup succeeds.
        detailsSubscription = fetchMagazine(id, fetchLatestInGroup && resolvedIdOrSlug == null).subscribe(
            { cached ->
                onMagazineDetailsLoaded(cached)
                // Runs after onMagazineDetailsLoaded and reads the magazineDocument field that
                // fetchByIdOrSlug assigned during the same fetch.
                loadRelatedDocuments(magazineDocument)
            },
            { throwable ->
                Logger.error("Document Details fetching exception: $throwable")
                handleDetailsError(ErrorMapper.map(throwable))
            }
        ).addTo(disposables)
    }

    // Stores the flag even with no view attached, so the next attachView can apply it.
    private fun setLoading(show: Boolean) {
        view?.setMenuVisible(show)
        loadingShown = show
    }

    private fun fetchMagazine(idOrSlug: String, shouldFetchLatestMagazineInGroup: Boolean): Single<MagazineViewData> {
        return if (shouldFetchLatestMagazineInGroup) {
            fetchLatestGroupMagazine(idOrSlug)
        } else {
            fetchByIdOrSlug(idOrSlug)
        }
    }

    // The group id is stored inside flatMap before the second fetch starts, so even if that fetch
    // fails, the next reload uses the id directly.
    private fun fetchLatestGroupMagazine(publicationGroupSlug: String): Single<MagazineViewData> {
        return listsRepository.getDocument(Section.PUBLICATION_GROUPS, publicationGroupSlug)
            .flatMap { publicationGroup ->
                resolvedIdOrSlug = publicationGroup.id
                fetchByIdOrSlug(publicationGroup.id)
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    // The map and doOnSuccess run before observeOn, so they write the presenter fields and local
    // repositories on whatever thread the interactor emits on; only subscribers run on the main
    // thread.
    private fun fetchByIdOrSlug(magazineIdOrSlug: String): Single<MagazineViewData> {
        return getMagazineDocumentFromNetworkInteractor.getMagazineDocument(magazineIdOrSlug)
            .map {
                // The same code is also published through viewDataRepository, which can lead back
                // into onActionRequiredChanged or onActionRequired.
                actionRequired = it.label2
                viewDataRepository.emitActionRequest(it.label2)
                magazineDocument = it.value
                magazineDocument.run {
                    // Seeds the local follow, hidden and favorite stores with the server's values
                    // so later sync calls find entries for this document and group.
                    listsRepository.followGroup(FollowedGroupPair(group.id, group.isFollowing))
                    listsRepository.hideGroup(HiddenGroupPair(group.id, group.isHidden))
                    documentsRepository.saveFavoriteMagazine(FavoriteMagazineState(id, group.id, isFavorite))
                }
                magazineDocument.toViewData(resources)
            }
            .doOnSuccess {
                deleteBadgeFromMagazineInteractor.removeNewReleaseBadge(it.id)
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    // A document whose group is empty gets similar items only; otherwise the group's publications
    // and similar items are loaded together.
    private fun loadRelatedDocuments(magazineDocument: MagazineDocument) {
        if (magazineDocument.group.isEmpty()) {
            loadStandaloneRelated(magazineDocument)
        } else {
            loadGroupAndDocument(magazineDocument)
        }
    }

    // Publications stay null on this path. magazineDetails is replaced with a copy that carries
    // moreLikeThis, so re-rendering on the next attach shows the same list.
    private fun loadStandaloneRelated(documentBase: MagazineDocument) {
        val documentId = documentBase.id
        searchRepository.fetchDocumentPreview(documentId)
            .observeOn(AndroidSchedulers.mainThread())
            .map(SimilarMagazinesFilter(documentId))
            .subscribeBy(
                onError = {
                    SimilarLoadErrorLogger.logError(it)
                    setLoading(false)
                },
                onSuccess = { moreLikeThis ->
                    setLoading(false)
                    magazineDetails = documentBase.toViewData(resources, moreLikeThis = moreLikeThis)
                    showAdditionalMagazineData(moreLikeThis = moreLikeThis)
                }
            ).addTo(disposables)
    }

    // zipWith needs both requests to succeed. If either fails, neither result is shown and only
    // the loading state is cleared. The group id is a Long, so it is turned into a string for the
    // lookup.
    private fun loadGroupAndDocument(magazineDocument: MagazineDocument) {
        val groupId = magazineDocument.group.id
        val magazineId = magazineDocument.id
        listsRepository.getMagazineDocument(Section.PUBLICATION_GROUPS, groupId.toString())
            .zipWith(searchRepository.fetchDocumentPreview(magazineId))
            .observeOn(AndroidSchedulers.mainThread())
            .map(PublisherAndSimilarMapper(groupId, this, magazineDocument, magazineId))
            .subscribeBy(
                onError = {
                    CombinedLoadErrorLogger.logError(it)
                    setLoading(false)
                },
                onSuccess = {
                    setLoading(false)
                    showAdditionalMagazineData(it.first, it.second)
                }
            ).addTo(disposables)
    }

    // Both lists default to null and are passed to the view unchanged; the group name comes from
    // magazineDocument, so this needs a completed fetch.
    private fun showAdditionalMagazineData(publications: PublisherViewData? = null, moreLikeThis: List<SearchItem>? = null) {
        view?.showPublications(publications, magazineDocument.group.name)
        view?.showMoreLikeThis(moreLikeThis, magazineDocument.group.name)
    }

    // Loading is cleared after every branch, whichever error type came in.
    private fun handleDetailsError(error: Error) {
        Logger.error("Document Details fetching error: $error")
        when {
            error is ApiMessageError -> handleApiError(error)
            error is ConnectivityError -> showConnectivityError()
            else -> showGenericError()
        }
        setLoading(false)
    }

    // Details-load table. It differs from handleMessageError by also handling the
    // unavailable-document and limited-edition MC codes, and by falling back to showGenericError
    // instead of hideMenu.
    private fun handleApiError(error: ApiMessageError) {
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> showMaintenance()
            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value -> view?.dismissDialog()
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> handleNoActiveSubscription()
            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> showSubscriptionPrompt()
            ErrorCode.DOCUMENT_IS_UNAVAILABLE.value -> view?.showSubscribeDialog()
            ErrorCode.LIMITED_EDITION_MC_GUEST_USER.value -> view?.showShareDialog()
            ErrorCode.LIMITED_EDITION_MC_SOI_USER.value, ErrorCode.LIMITED_EDITION_MC_PUBLISHER_FREE_USER.value -> view?.showReader()
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value, ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.hideKeyboard()
            else -> showGenericError()
        }
    }

    // Used for failures of toggle and favorite actions, which leave the loaded details untouched.
    private fun handleActionError(error: Error) {
        when (error) {
            is ApiMessageError -> handleMessageError(error)
            is ConnectivityError -> showConnectivityError()
            else -> view?.hideMenu()
        }
    }

    private fun handleMessageError(error: ApiMessageError) {
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> showMaintenance()
            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value -> view?.dismissDialog()
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> handleNoActiveSubscription()
            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> showSubscriptionPrompt()
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value, ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.hideKeyboard()
            else -> view?.hideMenu()
        }
    }

    private fun showSubscriptionPrompt() {
        if (isLimitedEdition) view?.hideProgress() else view?.hideContent()
    }

    // Limited editions skip the subscription lookup; otherwise the synchronous subscription type
    // chooses the view call.
    private fun handleNoActiveSubscription() {
        when {
            isLimitedEdition -> view?.hideProgress()
            else -> showSubscriptionState()
        }
    }

    private fun showSubscriptionState() {
        if (getSubscriptionStateInteractor.getSubscriptionInfo().type == SubscriptionType.ACTIVE) {
            view?.hideContent()
        } else {
            view?.dismissDialog()
        }
    }

    // For API errors, the server's own message text is passed directly to the view.
    private fun handleReactivateError(error: Error) {
        when {
            error is ApiMessageError -> view?.showErrorMessage(error.message)
            error is ConnectivityError -> showConnectivityError()
            else -> view?.hideMenu()
        }
    }

    // With details already shown, only loading is hidden. Without them, the error view appears and
    // pendingReload lets the next reconnect retry.
    private fun showConnectivityError() {
        if (::magazineDetails.isInitialized) view?.hideLoading() else {
            view?.showGenericError()
            pendingReload = true
        }
    }

    private fun showGenericError() {
        if (::magazineDetails.isInitialized) view?.showLoading() else view?.showContent()
    }

    private fun showMaintenance() {
        if (::magazineDetails.isInitialized) {
            view?.showOfflineMessage()
        } else {
            view?.showEmptySearch()
        }
    }

    // At most one of the three branches runs, in this order: download prompt, follow prompt,
    // pending read. If a prompt is shown, pendingReadMagazine stays true, so a later successful
    // load can still open the reader. A pushed action is handled in every case.
    private fun onMagazineDetailsLoaded(magazine: MagazineViewData) {
        Logger.info("Magazine details loaded successfully!")
        magazineDetails = magazine
        applyAccessMode()
        if (accessMode == AccessLevel.FULL_ACCESS) {
            magazine.id.let(::observeDownloadedDocument)
        }
        if (showDownloadPrompt && !magazine.group.isHidden && accessMode == AccessLevel.FULL_ACCESS) {
            view?.showTrialEnded()
        } else if (showFollowPrompt && magazine.group.isFollowing && accessMode == AccessLevel.FULL_ACCESS) {
            view?.showPaywall()
        } else if (pendingReadMagazine) {
            pendingReadMagazine = false
            openWithActionRequired(readInfo?.page)
        }
        handleCandylandAction()
    }

    // The field is cleared before branching. A null code or a code that matches no check is
    // dropped without any view call.
    private fun handleCandylandAction() {
        val action = pendingActionRequired
        pendingActionRequired = null
        when {
            action.isCandylandConfirmEmail() -> showMode(ActiveMode)
            action.isCandylandRegister() -> view?.showRegister()
            action.isCandylandBuySubscription() -> showMode(ErrorMode)
        }
    }

    // Same table as applyActionRequired, except that the fallback read passes the requested start
    // page; this is reached only through the pending read in onMagazineDetailsLoaded.
    private fun openWithActionRequired(page: Int?) {
        when (actionRequired) {
            ErrorCode.CANDYLAND_CONFIRM_EMAIL.value -> showMode(ActiveMode)
            ErrorCode.CANDYLAND_BUY_SUBSCRIPTION_ALT.value, ErrorCode.CANDYLAND_BUY_SUBSCRIPTION.value ->
                showMode(ErrorMode)
            ErrorCode.CANDYLAND_REGISTER.value, ErrorCode.LIMITED_EDITION_GUEST_MUST_REGISTER.value ->
                view?.showRegister()
            ErrorCode.LIMITED_EDITION_DOI_MUST_SUBSCRIBE.value -> showMode(LoadingMode)
            ErrorCode.LIMITED_EDITION_PAYING_USER_PERIOD_EXPIRED.value ->
                showLimitedEditionDialog(magazineDocument.group)

            ErrorCode.LIMITED_EDITION_NON_RENEWING_PLAN_EXPIRED.value -> showMode(ReadyMode)
            ErrorCode.LIMITED_EDITION_NOT_RENEWING_PLAN.value -> showMode(RestoredMode)
            else -> readMagazine(page)
        }
    }

    // The subtitle is always set; full access adds the action menu controlled by the user's
    // document features, trial shows the plain magazine, and any other level shows nothing more.
    private fun applyAccessMode() {
        view?.setSubtitle(magazineDetails.group.name)
        when (accessMode) {
            AccessLevel.FULL_ACCESS -> {
                view?.showActionMenu(magazineDetails, userFeatures.documentFeatures.showActionMenu())
            }

            AccessLevel.TRIAL_ACCESS -> view?.showMagazine(magazineDetails)
            else -> {
            }
        }
    }

    /**
     * Starts downloading the current magazine document.
     */
    private fun downloadMagazineDocument() {
        // The success callback is empty, since progress and completion reach the view through the
        // stored-state observer; errors go through the shared storage error handling.
        downloadSubscription = downloadInteractor.checkStorageAndDownload(magazineDocument)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {},
                {
                    Logger.error("File download error: $it")
                    onDownloadThrowable(it)
                }
            ).addTo(disposables)
    }

    // Each emission is unwrapped with getValue(), which may be null; syncDownloadedDocument treats
    // null as "no local copy".
    private fun observeDownloadedDocument(magazineId: String) {
        downloadedSubscription?.dispose()
        downloadedSubscription = documentsRepository.observeDocumentState(magazineId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Logger.error("Downloaded document update error : $it")
                    onDownloadThrowable(it)
                },
                onNext = {
                    syncDownloadedDocument(it.getValue())
                }
            )
            .addTo(disposables)
    }

    // Cases in order: an expired copy only sets the title; a finished or idle copy opens from
    // local data after the network check; a copy still downloading opens at once with no check;
    // otherwise a known PDF URL opens online in READ mode. With no copy and no URL, nothing
    // happens.
    private fun readMagazine(page: Int? = null) {
        val downloaded = downloadedDocument
        val pdfUrl = magazineDocument.pdfUrl
        when {
            downloaded?.state == DownloadedDocumentState.EXPIRED -> view?.setTitle(downloaded.title)
            downloaded != null && downloaded.state != DownloadedDocumentState.EXPIRED && !downloaded.isDownloadInProgress() -> {
                val params = downloaded.fromDownloadedDocument(page)
                checkNetworkAndOpen(params, SettingsMode.DOWNLOAD)
            }

            downloaded != null && downloaded.state != DownloadedDocumentState.EXPIRED && downloaded.isDownloadInProgress() -> {
                view?.openMagazine(downloaded.fromDownloadedDocument(page))
            }

            pdfUrl != null -> checkNetworkAndOpen(magazineDocument.fromMagazineDocument(page), SettingsMode.READ)
            else -> {}
        }
    }

    // On a mobile network the prompt depends on the state subtype: download settings call
    // checkSubscription, read settings call confirmAction, and any other subtype does nothing. In
    // both prompt cases the reader opens only from the callback.
    private fun checkNetworkAndOpen(params: MagazineReaderParams, purpose: SettingsMode) {
        val accessState = checkNetworkSettingsInteractor.getAccessState(
            params.id,
            params.documentUrl,
            purpose
        )
        when (accessState.status) {
            ConnectionStatus.AVAILABLE -> view?.openMagazine(params)
            ConnectionStatus.RESTRICTED_ON_METERED_NETWORK -> view?.requireLogin {
                view?.openMagazine(params)
            }

            ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> when (accessState) {
                is DownloadSettingsState -> view?.checkSubscription {
                    view?.openMagazine(params)
                }

                is ReadSettingsState -> view?.confirmAction {
                    view?.openMagazine(params)
                }

                else -> {
                }
            }

            ConnectionStatus.RESTRICTED_NO_CONNECTION -> view?.hideLoading()
            else -> {
            }
        }
    }

    // An empty group makes this a no-op. Disposing the previous request keeps only the last tap in
    // flight; on failure the view's toggle is set back to the opposite of the requested state.
    private fun toggleGroupFollow(isFollowing: Boolean) {
        val group = magazineDetails.group
        if (group.isEmpty()) return
        showFollowPrompt = false
        followSubscription?.dispose()
        // The profile id is read when the request is built, so a profile change afterwards does
        // not affect this request.
        followSubscription = buildFollowAction(isFollowing, group.id, userRepository.currentProfile.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    syncFollowState()
                    showFollowState(isFollowing)
                },
                {
                    handleActionError(ErrorMapper.map(it))
                    view?.updateFollowState(!isFollowing, magazineDetails.isReadableAndVisible(), accessMode.isTrial)
                }
            ).addTo(disposables)
    }

    // doFinally sits upstream of subscribe, so it runs after the success or error callback has
    // returned, and also on disposal; the showDownloadPrompt check inside the success callback
    // therefore still sees the old value.
    fun applyHideToggle(isChecked: Boolean) {
        val group = magazineDetails.group
        if (group.isEmpty()) return
        hideSubscription?.dispose()
        hideSubscription = buildHideAction(isChecked, group.id, userRepository.currentProfile.id)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { showDownloadPrompt = false }
            .subscribe(
                {
                    syncHiddenState()
                    syncFollowState()
                    syncFavoriteState()
                    // Despite its name, this uses the hide result: hiding shows the snackbar and
                    // revealing calls hideAll.
                    showFavoriteState(isChecked)
                    if (showDownloadPrompt) view?.setTitleVisibility(magazineDetails.group.isHidden, accessMode.isTrial)
                    view?.run {
                        updateFavoriteState(magazineDetails.isFavorite, magazineDetails.isReadableAndVisible(), accessMode.isTrial)
                        updateFollowState(group.isFollowing, magazineDetails.isReadableAndVisible(), accessMode.isTrial)
                    }
                },
                {
                    handleActionError(ErrorMapper.map(it))
                    // Puts the title visibility back to the state before the failed change.
                    view?.setTitleVisibility(!isChecked, accessMode.isTrial)
                }
            ).addTo(disposables)
    }

    // Named as it stands; it only splits hide from reveal and is reached after the trial check in
    // onHideToggled.
    private fun applyHideToggleOrTrial(isChecked: Boolean) {
        when {
            isChecked -> view?.showTrialEnded()
            else -> applyHideToggle(isChecked)
        }
    }

    private fun showFollowState(isFollowing: Boolean) {
        when {
            isFollowing -> view?.showShareMenu()
            else -> view?.showPurchase()
        }
    }

    private fun showFavoriteState(isChecked: Boolean) {
        if (isChecked) {
            view?.showSnackbar()
        } else {
            view?.hideAll()
        }
    }

    // A null document enables actions according to the user's downloads feature, an expired one
    // sets the header title, and any other state shows its file progress.
    private fun syncDownloadedDocument(downloadedDocument: DownloadedDocument?) {
        this.downloadedDocument = downloadedDocument
        when {
            downloadedDocument == null -> view?.setActionsEnabled(userFeatures.commonFeatures.downloads)
            downloadedDocument.state == DownloadedDocumentState.EXPIRED -> view?.setHeaderTitle(downloadedDocument.title)
            else -> updateUIDownloadState(downloadedDocument.fileMetaData)
        }
    }

    // Changes nothing when the repository has no entry for this id; otherwise both cached models
    // are set to the same value.
    private fun syncFavoriteState() {
        documentsRepository.getFavoriteMagazineState(magazineDocument.id)?.run {
            magazineDocument.isFavorite = isFavorite
            magazineDetails.isFavorite = isFavorite
        }
    }

    private fun syncHiddenState() {
        // Reads the entry that fetchByIdOrSlug seeded and that the hide interactors may have
        // changed since.
        listsRepository.findHiddenGroup(magazineDocument.group.id)?.run {
            magazineDocument.group.isHidden = isHiddenTitle
            magazineDetails.group.isHidden = isHiddenTitle
        }
    }

    // Unlike the favorite and hidden syncs, this also pushes the follow state to the view, which
    // is why it runs before the explicit view updates elsewhere.
    private fun syncFollowState() {
        listsRepository.findFollowedGroup(magazineDocument.group.id)?.run {
            magazineDocument.group.isFollowing = isFollowing
            magazineDetails.group.isFollowing = isFollowing
            view?.updateFollowState(magazineDetails.group.isFollowing, magazineDetails.isReadableAndVisible(), accessMode.isTrial)
        }
    }

    // Only the Idle state reports progress; Initial, Error and Completed map to their own view
    // calls, and any other state is ignored.
    private fun updateUIDownloadState(fileMeta: FileMetaData) {
        when (val idle = fileMeta.downloadProgress.state) {
            is DownloadState.Initial -> view?.hideTrialBanner()
            is DownloadState.Error -> onDownloadFailed(idle.throwable)
            is DownloadState.Completed -> onFileDownloaded()
            is DownloadState.Idle -> {
                Logger.debug(fileMeta.downloadProgress.toString())
                view?.setReadProgress(fileMeta.downloadProgress.progress)
            }

            else -> {
            }
        }
    }

    private fun showLimitedEditionDialog(group: Group) {
        // CPO editions get LimitedCPOEditionExpiredMode with their URLs. Other editions, or groups without a
        // limited edition, get LimitedEditionExpiredMode.
        val mode = group.limitedEdition?.let { edition ->
            if (edition.isCPO) LimitedCPOEditionExpiredMode(
                externalUrl = edition.externalUrl,
                internalTrackingUrl = edition.internalTrackingUrl,
                groupName = group.name
            ) else LimitedEditionExpiredMode(group.name)
        } ?: LimitedEditionExpiredMode(group.name)
        showMode(mode)
    }

    private fun showMode(mode: AppMode) {
        view?.showTrialExpiredScreen(mode)
    }

    private fun onFileDownloaded() {
        Logger.debug("File downloaded.")
        view?.showDownloaded()
    }

    // A cancelled download is expected and only logged; any other failure shows the view's search
    // results.
    private fun onDownloadFailed(throwable: Throwable) {
        when (throwable) {
            is DownloadCanceledException -> Logger.debug("File download canceled.")
            else -> {
                Logger.error("File download error : $throwable")
                view?.showSearchResults()
            }
        }
    }

    // Runs on every attach, but sends an event only for a push-notification open with a non-null
    // id.
    private fun trackPushOpen() {
        val id = idOrSlug
        if (fromPushNotification && id != null) {
            handler.handle(AnalyticsEvent.PushNotificationOpenEvent(
                id,
                userRepository.currentProfile.id
            ))
        }
    }

    // Disposing the previous call keeps a single reactivation in flight; a success reloads the
    // details so the new access state is fetched.
    private fun reactivateWebSubscription() {
        reactivateSubscription?.dispose()
        reactivateSubscription = reactivateWebSubscriptionInteractor.reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    loadMagazineDetails()
                },
                {
                    handleReactivateError(ErrorMapper.map(it))
                }
            ).addTo(disposables)
    }

    // Both cached models must exist, because the add and remove paths read the group id from
    // magazineDetails.
    private fun toggleFavorite(isFavorite: Boolean) {
        if (!::magazineDetails.isInitialized || !::magazineDocument.isInitialized) return
        if (isFavorite) addToFavorites(magazineDocument, isFavorite) else removeFromFavorites(magazineDocument, isFavorite)
    }

    /**
     * Adds current doc to the favorites list.
     */
    private fun addToFavorites(document: MagazineDocument, isFavorite: Boolean) {
        // Local models change only after the server confirms; on failure the view's favorite state
        // is set back to the opposite of the request.
        favoriteSubscription?.dispose()
        val documentId = document.id
        val groupId = magazineDetails.group.id
        val profileId = userRepository.currentProfile.id
        favoriteSubscription = favoriteInteractor.addFavoriteMagazine(documentId, groupId, profileId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    magazineDetails.isFavorite = isFavorite
                    magazineDocument.isFavorite = isFavorite
                    view?.showRetry()
                },
                {
                    handleActionError(ErrorMapper.map(it))
                    view?.updateFavoriteState(!isFavorite, magazineDetails.isReadableAndVisible(), accessMode.isTrial)
                }
            ).addTo(disposables)
    }

    /**
     * Removes current doc from the favorites list.
     */
    private fun removeFromFavorites(document: MagazineDocument, isFavorite: Boolean) {
        // Mirrors addToFavorites with the remove interactor; isFavorite is false here, so both
        // models are set to false on success.
        favoriteSubscription?.dispose()
        val documentId = document.id
        val groupId = magazineDetails.group.id
        val profileId = userRepository.currentProfile.id
        favoriteSubscription = unfavoriteInteractor.removeFavoriteMagazine(documentId, groupId, profileId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    magazineDetails.isFavorite = isFavorite
                    magazineDocument.isFavorite = isFavorite
                    view?.showFavoriteRemoved()
                },
                {
                    handleActionError(ErrorMapper.map(it))
                    view?.updateFavoriteState(!isFavorite, magazineDetails.isReadableAndVisible(), accessMode.isTrial)
                }
            ).addTo(disposables)
    }

    private fun performDownload(document: DownloadedDocument) {
        // The result is dropped. onDownloadThrowable runs on the main thread.
        retryDownloadInteractor.downloadDocument(document)
            .ignoreElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {},
                { onDownloadThrowable(it) }
            ).addTo(disposables)
    }

    // Unlike performDownload, success opens the reader at the read-info page. On failure the view
    // is re-synced from the current downloadedDocument before the shared error handling runs.
    private fun retryDownload(document: DownloadedDocument) {
        retryDownloadInteractor.downloadDocument(document)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { view?.openMagazine(document.fromDownloadedDocument(readInfo?.page)) },
                {
                    Logger.error("Download retry failed : $it.")
                    syncDownloadedDocument(downloadedDocument)
                    onDownloadThrowable(it)
                }
            ).addTo(disposables)
    }

    // Outcomes by type: MemoryAllocationException only calls openSearch;
    // InsufficientCacheDirSpaceException calls showSearchResults and then openSearch; anything
    // else only calls showSearchResults.
    private fun onDownloadThrowable(throwable: Throwable) {
        // handle storage exceptions
        val memoryTooLow = throwable is MemoryAllocationException
        if (!memoryTooLow) {
            view?.showSearchResults()
        }
        if (throwable is InsufficientCacheDirSpaceException || memoryTooLow) {
            view?.openSearch()
        }
    }

    // True calls followInteractor.followGroup, and false calls followGroup on unfollowInteractor,
    // whose type is FollowGroupInteractor.
    private fun buildFollowAction(isFollowing: Boolean, groupId: Long, profileId: Long) =
        when {
            isFollowing -> followInteractor.followGroup(groupId, profileId)
            else -> unfollowInteractor.followGroup(groupId, profileId)
        }

    // Despite the parameter name, true here means hide the group, and false calls unfollowGroup on
    // revealPublicationGroupInteractor.
    private fun buildHideAction(isFollowing: Boolean, groupId: Long, profileId: Long) =
        when {
            isFollowing -> hidePublicationGroupInteractor.hideGroup(groupId, profileId)
            else -> revealPublicationGroupInteractor.unfollowGroup(groupId, profileId)
        }
}
