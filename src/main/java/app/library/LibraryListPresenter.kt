/*
 * Drives the kiosk library-list screen: it loads lists from the cache, then from the network, maps
 * them with LibraryListMapper and shows them, and it runs per-item actions and bookmark opening
 * through interactors. onStart reads the cache first, and any cache error leads to loadLibraries
 * for a network fetch; both paths end in showLibraries on the main thread. Item actions are picked
 * by item subtype, run on the io scheduler, and then update, remove or re-enable rows in the view.
 * The shared state is actionRequired, taken from the label of each loaded result and used to gate
 * bookmark opening, and reconnectPending, which lets the connectivity listener registered in
 * attach reload once after a failed fetch. Every subscription is added to the base class's
 * disposables.
 */
package app.library

import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.base.BasePresenter
import app.connectivity.ConnectivityMonitor
import app.connectivity.ConnectionStatus
import app.connectivity.DownloadSettingsState
import app.connectivity.ReadSettingsState
import app.connectivity.SettingsMode
import app.download.DownloadState
import app.download.isInitialOrIdle
import app.download2.DocumentProgressLoader
import app.dto.Labeled
import app.error.ErrorMapper
import app.interactor.DocumentAccessResolver
import app.interactor.EditionAccessPolicy
import app.interactor.FavoriteAdder
import app.interactor.FavoriteDocumentUseCase
import app.interactor.FollowGroupInteractor
import app.interactor.FollowGroupInteractor2
import app.interactor.HideGroupInteractor
import app.interactor.LibraryListLoader
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.ScreenHandler2
import app.interactor.SubscriptionStatusProvider
import app.interactor.UnfollowGroupInteractor
import app.documents2.AddBookmarkUseCase
import app.documents2.RemoveBookmarkUseCase
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.util.ActiveMode
import app.util.ErrorMode
import app.util.ExpiredMode
import app.util.LimitedEditionExpiredMode
import app.util.LoadingMode
import app.util.ReadyMode
import app.util.RestoredMode
import app.connectivity.SettingsState
import app.library2.LibraryDataSource
import app.search.viewmodel.SearchViewModel
import app.tracking.parseLongOrMinusOne
import account.remote.UserRepository
import com.fenrivex.AppContainer
import com.fenrivex.model.common.cache.ExpiredLibraryListCacheException
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.Group
import com.fenrivex.model.common.data.Library
import com.fenrivex.model.common.data.LibraryList
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isCandylandConfirmEmail
import com.fenrivex.model.common.data.isLimitedEditionBuySubscription
import com.fenrivex.model.common.data.isLimitedEditionExpired
import com.fenrivex.model.common.data.isLimitedEditionReactivate
import com.fenrivex.model.common.data.isLimitedEditionSubcriptionBenefits
import com.fenrivex.model.common.data.isCPO
import com.fenrivex.model.common.data.isLimitedEdition
import com.fenrivex.model.common.data.getBookmarkedDocumentId
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class LibraryListPresenter(
    private val librariesRepository: LibraryDataSource =  AppContainer.get().getLibraryRepository(),
    private val userRepository: UserRepository = AppContainer.get().getUserRepository(),
    private val connectivityChecker: ConnectivityMonitor = AppContainer.get().getConnectivityChecker(),
    private val checkNetworkSettingsInteractor: DocumentAccessResolver = AppContainer.get().getCheckNetworkSettingsInteractor(),
    private val getLibrariesFromNetworkInteractor: LibraryListLoader = AppContainer.get().getLibrariesFromNetworkInteractor(),
    private val getDownloadedDocumentProgressStateInteractor: DocumentProgressLoader = AppContainer.get().getDownloadedProgressInteractor(),
    private val shouldUpdateActionRequiredInteractor: EditionAccessPolicy = AppContainer.get().getShouldUpdateActionRequiredInteractor(),
    private val unfollowInteractor: FollowGroupInteractor = AppContainer.get().getUnfollowInteractor(),
    private val followInteractor: FollowGroupInteractor2 = AppContainer.get().getFollowInteractor(),
    private val unfavoriteInteractor: FavoriteDocumentUseCase = AppContainer.get().getUnFavoriteInteractor(),
    private val favoriteInteractor: FavoriteAdder = AppContainer.get().getFavoriteInteractor(),
    private val removeBookmarkInteractor: RemoveBookmarkUseCase = AppContainer.get().getRemoveBookmarkInteractor(),
    private val addBookmarkInteractor: AddBookmarkUseCase = AppContainer.get().getAddBookmarkInteractor(),
    private val revealPublicationGroupInteractor: UnfollowGroupInteractor = AppContainer.get().getRevealPublicationGroupInteractor(),
    private val hidePublicationGroupInteractor: HideGroupInteractor = AppContainer.get().getHidePublicationGroupInteractor(),
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.get().getSubscriptionStateInteractor(),
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.get().getReactivateWebSubscriptionInteractor(),
    private val analytics: ScreenHandler = AppContainer.get().getAnalytics(),
    viewDataRepository: SearchViewModel = AppContainer.get().getSearchViewModel(),
    lifecycleChecker: LifecycleChecker = AppContainer.get().getLifecycleChecker(),
    moveToForegroundInteractor: ScreenHandler2 = AppContainer.get().getMoveToForegroundInteractor()
) : BasePresenter<LibraryView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
    ScreenTrackable,
    ConnectivityMonitor.ConnectivityListener {
    // Holds the latest network fetch so that loadLibraries can dispose a running fetch before it
    // starts a new one.
    private var libraryListDisposable: Disposable? = null
    // Holds the running reactivation call from observeSubscription, which disposes it before
    // starting another.
    private var bookmarkDisposable: Disposable? = null

    // Set to true only by handleConnectivityError when the repository is not offline, and cleared
    // at the start of loadLibraries, so a regained connection triggers at most one reload per
    // failure.
    private var reconnectPending = false
    // The label2 of the last cached or network result, changed by onActionRequiredChanged;
    // onBookmarkClicked falls back to it when the document has no readActionRequired of its own.
    private var actionRequired: String? = null

    // Reports MyKioskScreen through ScreenTrackable, with analytics as the handler that receives
    // it.
    override val screen: ScreenName
        get() = viewMode

    override val handler: ScreenHandler
        get() = analytics

    private val viewMode: ScreenName = ScreenName.MyKioskScreen

    // The success path of both the cache load and the network load; it hides the progress
    // indicator before handing the lists to the view.
    private fun showLibraries(libraryList: List<LibraryListViewData>) {
        view?.setProgressVisible(false)
        view?.showLibraryLists(libraryList)
    }

    // Used only by observeSubscription on error. A server message is shown as text, a connectivity
    // error goes through handleConnectivityError and may arm a reload on reconnect, and any other
    // error asks the view to refresh.
    private fun showLoadError(error: Error) {
        if (error is ApiMessageError) {
            view?.showErrorMessage(error.message)
        } else if (error is ConnectivityError) {
            handleConnectivityError()
        } else {
            view?.refreshLibrary()
        }
    }

    // Shows the expired cached lists first, then reloads them from the network
    private fun handleCacheError(error: Throwable) {
        if (error is ExpiredLibraryListCacheException) {
            val cachedValue = error.libraryLists
            applyCachedLibraries(cachedValue)
        }

        // Runs for every cache error, not only an expired cache, so the network fetch starts even
        // when nothing was shown.
        loadLibraries()
    }

    // Stores the label as actionRequired even when the lists are withheld; when the label is the
    // Candyland buy-subscription or confirm-email action, the lists are not shown at all. Unlike
    // showLibraries, this does not hide the progress indicator, because loadLibraries follows
    // right after.
    private fun applyCachedLibraries(cachedValue: Labeled<List<LibraryList>>) {
        this.actionRequired = cachedValue.label2

        if (!isCandylandBuySubscription(cachedValue.label2) && !isCandylandConfirmEmail(cachedValue.label2)) {
            val libraries = LibraryListMapper.toLibraryListViewDataList(cachedValue.value)
            view?.showLibraryLists(libraries)
        }
    }

    // Error handler for item actions; unlike handleConnectivityError, it never arms
    // reconnectPending, so a failed item action is not retried on reconnect.
    private fun showConnectivityError(error: Error) {
        if (error is ConnectivityError) {
            view?.showNoConnection()
        } else {
            view?.refreshLibrary()
        }
    }

    // Shared completion for the four onLibraryActionRequested actions: it updates the row in place
    // and then shows the login prompt.
    private fun showItemResult(listPosition: Int, itemPosition: Int, library: LibraryItem) {
        view?.updateItem(listPosition, itemPosition, library)
        view?.showLoginPrompt()
    }

    // Runs only when the bookmark has a page; with a null page it returns without calling
    // anything. It calls addBookmarkInteractor with the document id and page, and does not disable
    // the row while the call runs.
    private fun removePageBookmark(listPosition: Int, itemPosition: Int, item: BookmarksItemViewData) {
        val documentId = getBookmarkedDocumentId(item.library)
        val page = item.library.page
        if (page != null) {
            addBookmarkInteractor.execute(documentId, page)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { throwable -> showConnectivityError(ErrorMapper.fromThrowable(throwable)) },
                            onComplete = { showItemResult(listPosition, itemPosition, item) })
                    .addTo(disposables)
        }
    }

    // When the item has no group, the interactor gets -1L as the group id; favoriteInteractor
    // receives the hash, the group id and the current user id.
    private fun removeHashBookmark(listPosition: Int, itemPosition: Int, item: FavoritesItemViewData) {
        val userId = userRepository.getCurrentUser().id
        val digitalKioskId = item.library.hash
        val publicationGroup = item.library.group
        val publicationGroupId = publicationGroup?.id ?: -1L
        favoriteInteractor.execute(digitalKioskId, publicationGroupId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { throwable -> showConnectivityError(ErrorMapper.fromThrowable(throwable)) },
                        onComplete = { showItemResult(listPosition, itemPosition, item) })
                .addTo(disposables)
    }

    // The row, keyed by item.library.id, is disabled before removeBookmarkInteractor runs. On
    // error it is enabled again, and on success it is removed and the bookmarks item updated. With
    // a null page nothing happens and the row stays enabled.
    private fun addPageBookmark(listPosition: Int, itemPosition: Int, item: BookmarksItemViewData) {
        val bookmarkItemId = item.library.id
        val bookmarkedDocumentId = getBookmarkedDocumentId(item.library)
        val bookmarkedPage = item.library.page
        if (bookmarkedPage != null) {
            view?.setItemEnabled(listPosition, bookmarkItemId, false)
            removeBookmarkInteractor.execute(bookmarkedDocumentId, bookmarkedPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                throwable -> run {
                                    view?.setItemEnabled(listPosition, bookmarkItemId, true)
                                    this.showConnectivityError(ErrorMapper.fromThrowable(throwable))
                                }
                            },
                            onComplete = {
                                view?.removeLibraryItem(listPosition, bookmarkItemId)
                                view?.updateBookmarksItem(listPosition, itemPosition, item)
                            })
                    .addTo(disposables)
        }
    }

    // Same disable, call, re-enable-or-remove pattern as addPageBookmark, here with
    // unfavoriteInteractor; a missing group again gives -1L as the group id.
    private fun addHashBookmark(listPosition: Int, itemPosition: Int, item: FavoritesItemViewData) {
        val userId = userRepository.getCurrentUser().id
        val bookmarkItemId = item.library.id
        val digitalKioskId = item.library.hash
        val publicationGroup = item.library.group
        val publicationGroupId = publicationGroup?.id ?: -1L
        view?.setItemEnabled(listPosition, bookmarkItemId, false)
        unfavoriteInteractor
                .execute(digitalKioskId, publicationGroupId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { throwable -> run {
                    view?.setItemEnabled(listPosition, bookmarkItemId, true)
                    showConnectivityError(ErrorMapper.fromThrowable(throwable))
                } }, onComplete = { run {
                    view?.removeLibraryItem(listPosition, bookmarkItemId)
                    view?.updateFavoriteItem(listPosition, itemPosition, item)
                } })
                .addTo(disposables)
    }

    // The string id is parsed to a Long with -1 on failure before it is passed to followInteractor
    // with the current user id.
    private fun unfollowLibrary(listPosition: Int, itemPosition: Int, item: FollowsItemViewData) {
        val publicationGroupId = parseLongOrMinusOne(item.library.id)
        val userId = userRepository.getCurrentUser().id
        followInteractor.execute(publicationGroupId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { throwable -> showConnectivityError(ErrorMapper.fromThrowable(throwable)) },
                        onComplete = { showItemResult(listPosition, itemPosition, item) })
                .addTo(disposables)
    }

    // Runs hidePublicationGroupInteractor for the parsed group id and reports through
    // showItemResult or showConnectivityError.
    private fun unfavoriteLibrary(listPosition: Int, itemPosition: Int, item: HiddenTitlesItemViewData) {
        val publicationGroupId = parseLongOrMinusOne(item.library.id)
        val userId = userRepository.getCurrentUser().id
        hidePublicationGroupInteractor.execute(publicationGroupId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { throwable -> showConnectivityError(ErrorMapper.fromThrowable(throwable)) },
                        onComplete = { showItemResult(listPosition, itemPosition, item) })
                .addTo(disposables)
    }

    // Registers for connectivity callbacks once a view is attached; onDetach removes the listener
    // before the base detach, so no reload runs without a view.
    override fun attach(view: LibraryView) {
        super.attach(view)
        connectivityChecker.addListener(this)
    }

    // Order matters: loading is shown before the cache read starts, so a quick cache hit replaces
    // it through showLibraries.
    override fun onStart() {
        super.onStart()
        initLibraries()
        view?.showLoading()
        loadLibraryLists()
    }

    // Updates only when the value actually changes and the policy allows the currently stored
    // value, not the incoming one. For example, with "A" stored and "B" arriving, if
    // isActionAllowed("A") is true then "B" is stored and pushed to the repository; if "A" arrives
    // again, nothing happens.
    override fun onActionRequiredChanged(actionRequired: String?) {
        super.onActionRequiredChanged(actionRequired)
        if (this.actionRequired != actionRequired && shouldUpdateActionRequiredInteractor.isActionAllowed(this.actionRequired)) {
            this.actionRequired = actionRequired
            librariesRepository.setActionRequired(actionRequired)
        }
    }

    override fun onDetach() {
        connectivityChecker.removeListener(this)
        super.onDetach()
    }

    // Public so that the cache-error path and the reconnect listener can both start a fetch; it
    // clears the pending-reconnect flag first so that a failure during this fetch can arm it
    // again.
    fun loadLibraries() {
        view?.setProgressVisible(true)
        reconnectPending = false

        libraryListDisposable?.dispose()
        libraryListDisposable = getLibrariesFromNetworkInteractor.getLibraryLists()
            .map { labeled ->
                this@LibraryListPresenter.actionRequired = labeled.label2
                viewDataRepository.emitActionRequest(labeled.label2)
                LibraryListMapper.toLibraryListViewDataList(labeled.value)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { throwable -> handleFetchError(ErrorMapper.fromThrowable(throwable)) },
                onSuccess = { libraries -> showLibraries(libraries) })
            .addTo(disposables)
    }

    // Both conditions are needed: a reconnect after a successful load, or after an offline
    // connectivity error, does not refetch.
    override fun onConnectivityChanged(connected: Boolean) {
        if (connected && reconnectPending) {
            loadLibraries()
        }
    }

    // Each of the four item subtypes is routed to its own toggle action; the routing differs from
    // onLibraryActionRequested, which runs a different interactor for each subtype.
    fun onLibraryOpened(listPosition: Int, itemPosition: Int, library: LibraryItem) {
        when(library) {
            is FollowsItemViewData -> followLibrary(listPosition, itemPosition, library)
            is FavoritesItemViewData -> addHashBookmark(listPosition, itemPosition, library)
            is BookmarksItemViewData -> addPageBookmark(listPosition, itemPosition, library)
            is HiddenTitlesItemViewData -> favoriteLibrary(listPosition, itemPosition, library)
        }
    }

    // Bookmarks go through the action gating in onBookmarkClicked. Follows and hidden titles open
    // their group by id and name, and favorites open a group picker with the hash and the group's
    // name, which is null when there is no group.
    fun onLibraryItemClicked(item: LibraryItem) {
        when (item) {
            is BookmarksItemViewData -> onBookmarkClicked(item)
            is FollowsItemViewData -> {
                view?.openPublicationGroup(item.library.id, item.library.name)
            }
            is FavoritesItemViewData -> {
                val digitalKioskId = item.library.hash
                val publicationGroup = item.library.group
                val digitalKioskName = publicationGroup?.name
                view?.showGroupPicker(digitalKioskId, digitalKioskName)
            }
            is HiddenTitlesItemViewData -> {
                view?.openPublicationGroup(item.library.id, item.library.name)
            }
        }
    }

    // The settings mode is derived only from whether a download state exists. A state for which
    // isInitialOrIdle holds opens the bookmark directly; a null state or any other state goes
    // through the network-settings check.
    private fun handleDownloadState(downloadState: DownloadState?, bookmarkParams: BookmarkParams) {
        val networkSettingsMode = SettingsMode.from(downloadState != null)

        if (downloadState != null && isInitialOrIdle(downloadState)) {
            view?.openBookmark(bookmarkParams)
        } else {
            openBookmarkWithNetworkCheck(bookmarkParams, networkSettingsMode)
        }
    }

    fun showLibraryList(libraryList: LibraryListViewData) {
        view?.showLibraryList(libraryList)
    }

    // Only the platform string of the stored subscription state is read: "android" shows the
    // content, "ios" does nothing, and any other value starts observeSubscription, which reloads
    // the lists on success.
    fun checkPlatform() {
        val profile = getSubscriptionStateInteractor.getSubscriptionState()
        val platform = profile.platform
        when (platform) {
            "android" -> view?.showContent()
            "ios" -> {
                // nothing to do for subscriptions made on iOS
            }
            else -> {
                this.observeSubscription()
            }
        }
    }

    // Each of the four item subtypes runs its own interactor, and every branch ends in
    // showItemResult or showConnectivityError.
    fun onLibraryActionRequested(listPosition: Int, itemPosition: Int, library: LibraryItem) {
        when(library) {
            is FollowsItemViewData -> unfollowLibrary(listPosition, itemPosition, library)
            is FavoritesItemViewData -> removeHashBookmark(listPosition, itemPosition, library)
            is BookmarksItemViewData -> removePageBookmark(listPosition, itemPosition, library)
            is HiddenTitlesItemViewData -> unfavoriteLibrary(listPosition, itemPosition, library)
        }
    }

    // Logs the failure, picks a handler by error type, and always hides the progress indicator
    // afterwards, whichever branch ran.
    private fun handleFetchError(error: Error) {
        Logger.log("MyKiosk lists fetching is failed with error: $error")

        when (error) {
            is ApiMessageError -> handleApiMessageError(error)
            is ConnectivityError -> handleConnectivityError()
            else -> handleGenericError()
        }

        view?.setProgressVisible(false)
    }

    // Codes are compared by their numeric value; both subscription-plan codes share one branch,
    // both external-login codes share another, and any code not listed falls back to the generic
    // error.
    private fun handleApiMessageError(error: ApiMessageError) {
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> {
                this.handleMaintenance()
            }
            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value,
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> {
                this.handleNoSubscription()
            }
            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> {
                this.handleOfflineNotice()
            }
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value,
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> {
                this.handleContentSyncing()
            }
            else -> {
                this.handleGenericError()
            }
        }
    }

    // When the repository reports offline, only the no-connection view is shown and no retry is
    // armed; otherwise a retry is shown and the next reconnect reloads the lists.
    private fun handleConnectivityError() {
        if (librariesRepository.isOffline()) {
            view?.showNoConnection()
        } else {
            view?.showRetry()
            reconnectPending = true
        }
    }

    // Chooses the offline or the online variant of the generic error from the repository's offline
    // flag.
    private fun handleGenericError() {
        if (librariesRepository.isOffline()) {
            view?.showOfflineError()
        } else {
            view?.showError()
        }
    }

    // When online, maintenance only hides the retry; the offline variant shows a dedicated
    // maintenance message.
    private fun handleMaintenance() {
        if (librariesRepository.isOffline()) {
            view?.showOfflineMaintenance()
        } else {
            view?.hideRetry()
        }
    }

    // Reads hasSubscription from the stored subscription state: a reported subscription shows the
    // offline notice, otherwise the notice is hidden.
    private fun handleNoSubscription() {
        val hasSubscriptionState = getSubscriptionStateInteractor.getSubscriptionState().hasSubscription
        if (hasSubscriptionState) {
            view?.showOfflineNotice()
        } else {
            view?.hideOfflineNotice()
        }
    }

    private fun handleOfflineNotice() {
        view?.showOfflineNotice()
    }

    private fun handleContentSyncing() {
        view?.showSyncing()
    }

    // Reads the cached lists; the label is stored as actionRequired but, unlike in loadLibraries,
    // it is not emitted. This subscription is not kept in libraryListDisposable, so a later
    // loadLibraries does not cancel it.
    private fun loadLibraryLists() {
        librariesRepository.getCachedLibraryLists()
            .map { labeled ->
                this@LibraryListPresenter.actionRequired = labeled.label2
                LibraryListMapper.toLibraryListViewDataList(labeled.value)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = this::handleCacheError,
                onSuccess = { libraries -> showLibraries(libraries) })
            .addTo(disposables)
    }

    // A completed reactivation triggers a full network reload, and a failure is shown through
    // showLoadError.
    private fun observeSubscription() {
        bookmarkDisposable?.dispose()
        bookmarkDisposable = reactivateWebSubscriptionInteractor.reactivateSubscription().observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { error -> showLoadError(ErrorMapper.fromThrowable(error)) }, onComplete = { loadLibraries() })
                .addTo(disposables)}

    // A limited edition whose state passes isCPO opens ExpiredMode with its external and tracking
    // URLs. Any other case, including a null group or state, shows LimitedEditionExpiredMode with
    // the group name, or an empty string when the name is missing.
    private fun openLimitedEdition(publicationGroup: Group?) {
        val state = publicationGroup?.limitedEdition
        val networkMode: SettingsState = if (state != null && state.isCPO()) {
            // The state is non-null only when publicationGroup was non-null, so this branch always
            // has a group to read the name from.
            ExpiredMode(state.externalUrl, state.internalTrackingUrl, publicationGroup!!.name)
        } else {
            LimitedEditionExpiredMode(publicationGroup?.name?: "")
        }
        view?.showMode(networkMode)
    }

    // Builds the bookmark parameters first, because the progress lookup and the later opening both
    // use its magazineId and documentUrl; the loaded value may be null, which handleDownloadState
    // treats as no download.
    private fun openLibrary(library: Library) {
        val bookmark = BookmarkParamsMapper.toBookmarkParams(library)
        getDownloadedDocumentProgressStateInteractor.loadProgress(bookmark.magazineId, bookmark.documentUrl)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { downloadState -> handleDownloadState(downloadState.value, bookmark) })
            .addTo(disposables)
    }

    // The document's own readActionRequired wins over the stored list-level action.
    // isLimitedEdition is true only when the document, its group and the limited-edition flag all
    // exist.
    private fun onBookmarkClicked(item: BookmarksItemViewData) {
        val action = item.library.magazineDocument?.readActionRequired ?: actionRequired
        val isLimitedEdition = item.library.magazineDocument?.group?.isLimitedEdition() == true

        // The first match wins: the two Candyland actions apply to any document, while the four
        // limited-edition actions need the flag. For example, a limited-edition buy-subscription
        // action on a regular group falls through to openLibrary.
        when {
            isCandylandBuySubscription(action) -> view?.showMode(ErrorMode)
            isCandylandConfirmEmail(action) -> view?.showMode(ActiveMode)
            isLimitedEditionBuySubscription(action) && isLimitedEdition -> view?.showMode(LoadingMode)
            isLimitedEditionSubcriptionBenefits(action) && isLimitedEdition -> view?.showMode(RestoredMode)
            isLimitedEditionReactivate(action) && isLimitedEdition -> view?.showMode(ReadyMode)
            isLimitedEditionExpired(action) && isLimitedEdition -> openLimitedEdition(item.library.magazineDocument?.group)

            else -> openLibrary(item.library)
        }
    }

    // Asks the resolver for the access state of this document in the given mode and acts on its
    // status.
    private fun openBookmarkWithNetworkCheck(bookmark: BookmarkParams, networkSettingsMode: SettingsMode) {
        val checkStates = checkNetworkSettingsInteractor.getAccessState(bookmark.magazineId, bookmark.documentUrl, networkSettingsMode)

        // The mobile-network status is split by the state's subtype: download settings defer
        // opening through runAfterSync and read settings through runAfterConfirm. A metered
        // network defers through runAfterLogin, and any status or subtype not matched here does
        // nothing.
        when {
            checkStates.status == ConnectionStatus.AVAILABLE -> view?.openBookmark(bookmark)
            checkStates.status == ConnectionStatus.RESTRICTED_ON_METERED_NETWORK -> view?.runAfterLogin {
                view?.openBookmark(
                    bookmark
                )
            }

            checkStates is DownloadSettingsState && checkStates.status == ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> view?.runAfterSync {
                view?.openBookmark(
                    bookmark
                )
            }

            checkStates is ReadSettingsState && checkStates.status == ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> view?.runAfterConfirm {
                view?.openBookmark(
                    bookmark
                )
            }

            checkStates.status == ConnectionStatus.RESTRICTED_NO_CONNECTION -> view?.showNoConnection()
        }
    }

    // Runs unfollowInteractor, and keys the row by the parsed id turned back into a string, so
    // "42" stays "42" while an id that does not parse becomes "-1". On error the row is enabled
    // again; on success it is removed and the follows item is updated.
    private fun followLibrary(listPosition: Int, itemPosition: Int, item: FollowsItemViewData) {
        val publicationGroupId = parseLongOrMinusOne(item.library.id)
        val userId = userRepository.getCurrentUser().id
        view?.setItemEnabled(listPosition, publicationGroupId.toString(), false)
        unfollowInteractor.execute(publicationGroupId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { throwable -> run {
                            view?.setItemEnabled(listPosition, publicationGroupId.toString(), true)
                            this.showConnectivityError(ErrorMapper.fromThrowable(throwable))
                        } },
                        onComplete = { run {
                            view?.removeLibraryItem(listPosition, publicationGroupId.toString())
                            view?.updateFollowsItem(listPosition, itemPosition, item)
                        } })
                .addTo(disposables)


    }

    // Same pattern as followLibrary with revealPublicationGroupInteractor; on success the row is
    // removed and the hidden-title item is updated, and on error the row is enabled again before
    // the error is shown.
    private fun favoriteLibrary(listPosition: Int, itemPosition: Int, item: HiddenTitlesItemViewData) {
        val publicationGroupId = parseLongOrMinusOne(item.library.id)
        val userId = userRepository.getCurrentUser().id
        view?.setItemEnabled(listPosition, publicationGroupId.toString(), false)
        revealPublicationGroupInteractor.execute(publicationGroupId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { throwable -> run {
                            view?.setItemEnabled(listPosition, publicationGroupId.toString(), true)
                            this.showConnectivityError(ErrorMapper.fromThrowable(throwable))
                        } },
                        onComplete = { run {
                            view?.removeLibraryItem(listPosition, publicationGroupId.toString())
                            view?.updateHiddenTitleItem(listPosition, itemPosition, item)
                        } })
                .addTo(disposables)
    }
}
