/*
 * Drives one of four user library lists, picked by libraryType, between the data layer and a
 * LibrariesView. onStart loads the first page, refreshLibraries reloads it, and loadNextPage
 * follows the stored next link. Every successful page passes through applyMetaData, which keeps
 * the paging link and the action-required label that other methods read. Errors fork by type into
 * view states, chosen partly by whether the repository reports the list as cached, and a
 * no-connection error without cached data sets pendingReload, which the connectivity listener
 * registered in attachView reads. Item removal and undo go through per-type interactors on the io
 * scheduler, with results handled on the main thread and subscriptions collected in the base
 * disposables.
 */
package app.library.list

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.connectivity.ConnectionStatus
import app.connectivity.ConnectivityMonitor
import app.connectivity.ConnectivityMonitor.ConnectivityListener
import app.connectivity.DownloadSettingsState
import app.connectivity.ReadSettingsState
import app.connectivity.SettingsMode
import app.tracking.toLongOrMinusOne
import app.documents2.AddBookmarkUseCase
import app.documents2.RemoveBookmarkUseCase
import app.download.DownloadState
import app.download2.DocumentProgressLoader
import app.dto.ApiMetaData
import app.error.toError
import app.interactor.DocumentAccessResolver
import app.interactor.EditionAccessPolicy
import app.interactor.FavoriteAdder
import app.interactor.FavoriteDocumentUseCase
import app.interactor.FollowGroupInteractor
import app.interactor.FollowGroupInteractor2
import app.interactor.HideGroupInteractor
import app.interactor.LibrariesLoader2
import app.interactor.LibraryFetchInteractor
import app.interactor.ConfigLoader
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.SubscriptionStatusProvider
import app.interactor.UnfollowGroupInteractor
import app.library.BookmarkParams
import app.library.BookmarksItemViewData
import app.library.FavoritesItemViewData
import app.library.FollowsItemViewData
import app.library.HiddenTitlesItemViewData
import app.library.LibraryItem
import app.library.toLibraryListViewData
import app.library.LibraryListViewData
import app.library.toBookmarkParams
import app.library2.LibraryDataSource
import app.list.EmptyItemViewData
import app.list.ListItem
import app.logging.Logger
import app.base.BasePresenter
import app.search.viewmodel.SearchViewModel
import app.lifecycle.LifecycleChecker
import app.util.AppMode
import app.util.AppResources
import app.util.ErrorMode
import app.util.ActiveMode
import app.util.LimitedCPOEditionExpiredMode
import app.util.LimitedEditionExpiredMode
import app.util.LoadingMode
import app.util.ReadyMode
import app.util.RestoredMode
import com.fenrivex.AppContainer
import com.fenrivex.model.common.cache.ExpiredLibraryCacheException
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Group
import com.fenrivex.model.common.data.Library
import com.fenrivex.model.common.data.LibraryList
import com.fenrivex.model.common.data.LibraryType
import com.fenrivex.model.common.data.bookmarkedDocumentId
import com.fenrivex.model.common.data.isCPO
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isCandylandConfirmEmail
import com.fenrivex.model.common.data.isCandylandRegister
import com.fenrivex.model.common.data.isLimitedEdition
import com.fenrivex.model.common.data.isLimitedEditionBuySubscription
import com.fenrivex.model.common.data.isLimitedEditionExpired
import com.fenrivex.model.common.data.isLimitedEditionReactivate
import com.fenrivex.model.common.data.isLimitedEditionSubcriptionBenefits
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * Every collaborator defaults to the matching AppContainer instance, so tests can pass their own.
 * libraryType alone decides which data source, empty placeholder and cache check each method uses,
 * and the last three parameters go only to BasePresenter.
 */
class LibraryListPresenter(
        private val libraryType: LibraryType = LibraryType.FAVORITES,
        private val librariesRepository: LibraryDataSource = AppContainer.instance.librariesRepository,
        private val userRepository: UserRepository = AppContainer.instance.userRepository,
        private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
        private val getBookmarksFromNetworkInterator: LibrariesLoader2 = AppContainer.instance.getBookmarksFromNetworkInterator,
        private val getNextBookmarksPageInteractor: LibraryFetchInteractor = AppContainer.instance.getNextBookmarksPageInteractor,
        private val checkNetworkSettingsInteractor: DocumentAccessResolver = AppContainer.instance.checkNetworkSettingsInteractor,
        private val getDownloadedDocumentProgressStateInteractor: DocumentProgressLoader = AppContainer.instance.getDownloadedDocumentProgressStateInteractor,
        private val shouldUpdateActionRequiredInteractor: EditionAccessPolicy = AppContainer.instance.shouldUpdateActionRequiredInteractor,
        private val unfollowInteractor: FollowGroupInteractor = AppContainer.instance.unfollowInteractor,
        private val followInteractor: FollowGroupInteractor2 = AppContainer.instance.followInteractor,
        private val unfavoriteInteractor: FavoriteDocumentUseCase = AppContainer.instance.unfavoriteInteractor,
        private val favoriteInteractor: FavoriteAdder = AppContainer.instance.favoriteInteractor,
        private val revealPublicationGroupInteractor: UnfollowGroupInteractor = AppContainer.instance.revealPublicationGroupInteractor,
        private val hidePublicationGroupInteractor: HideGroupInteractor = AppContainer.instance.hidePublicatioGroupInteractor,
        private val removeBookmarkInteractor: RemoveBookmarkUseCase = AppContainer.instance.removeBookmarkInteractor,
        private val addBookmarkInteractor: AddBookmarkUseCase = AppContainer.instance.addBookmarkInteractor,
        private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.instance.getSubscriptionStateInteractor,
        private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.instance.reactivateWebSubscriptionInteractor,
        private val resources: AppResources = AppContainer.instance.resources,
        private val analytics: ScreenHandler = AppContainer.instance.analytics,
        viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
        lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
        moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<LibrariesView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor), ConnectivityListener, ScreenTrackable {
    // Holds the latest refresh or next-page subscription. loadNextPage treats a value that is not
    // disposed as a load still running, and refreshLibraries disposes it before starting over. The
    // first load from onStart is not stored here.
    private var loadDisposable: Disposable? = null
    // Lets checkReactivation cancel an earlier reactivation request before sending a new one.
    private var reactivationDisposable: Disposable? = null
    // Set only by handleNoConnection when nothing is cached, and cleared by refreshLibraries, so a
    // regained connection triggers one reload per such failure.
    private var pendingReload: Boolean = false

    // Link to the following page from the last metadata. It is null before any load and on the
    // last page, and in both cases isLastPage returns true.
    private var nextLink: String? = null
    // List-wide action-required label. routeBookmarkAction falls back to it when a bookmarked
    // document carries no label of its own.
    private var actionRequired: String? = null

    override val screen: ScreenName = ScreenName.MyKioskScreen

    override fun onStart() {
        super.onStart()

        openScreen()
        // Loading is shown before the first page is requested. It is replaced by the result, or by
        // the refresh that handleLoadError starts.
        view?.showLoading()
        loadLibraries()
    }

    override fun onActionRequiredChanged(actionRequired: String?) {
        super.onActionRequiredChanged(actionRequired)

        // Only the bookmarks list tracks this label, and an unchanged value is ignored. The policy
        // is asked about the label already stored, not the incoming one. When it allows the
        // change, the new value is stored and handed to the repository as its error message; a
        // refused check leaves both untouched.
        if (this.actionRequired != actionRequired && libraryType == LibraryType.BOOKMARKS) {
            val messageIsNewer = shouldUpdateActionRequiredInteractor.isActionAllowed(this.actionRequired)

            if (messageIsNewer) {
                this.actionRequired = actionRequired
                librariesRepository.setErrorMessage(actionRequired)
            }
        }
    }

    fun checkPlatform() {
        // Chooses by payment method. "android" only hides the retry view and "ios" does nothing.
        // Any other value starts a web reactivation through checkReactivation.
        when (getSubscriptionStateInteractor.getSubscriptionInfo().paymentMethod) {
            "android" -> view?.hideRetry()
            "ios" -> Unit
            else -> checkReactivation()
        }
    }

    fun removeLibraryItemAt(position: Int, library: LibraryItem) {
        // Dispatches on the item's concrete view-data type. Each branch disables the row while its
        // request runs and removes it on success, reporting the same position so the view can undo
        // it. An item of any other type is ignored.
        when (library) {
            is FollowsItemViewData -> {
                unfollowLibrary(position, library)
            }
            is FavoritesItemViewData -> {
                unfavoriteDocument(position, library)
            }
            is BookmarksItemViewData -> {
                removeBookmarkPage(position, library)
            }
            is HiddenTitlesItemViewData -> {
                revealGroup(position, library)
            }
        }
    }

    override fun attachView(view: LibrariesView) {
        super.attachView(view)

        // Connectivity changes reach this presenter only between attachView and detachView.
        connectivityChecker.addListener(this)
        // A reattached view gets the end-of-list state from the link already stored. A presenter
        // that has loaded nothing yet has a null link and reports the last page.
        view.setEndOfList(isLastPage())
    }

    override fun detachView() {
        connectivityChecker.removeListener(this)

        super.detachView()
    }

    override fun onConnectivityChanged(connected: Boolean) {
        // A reconnect reloads only after a no-connection failure without cached data; reconnects
        // at other times do nothing.
        if (connected && pendingReload) {
            refreshLibraries()
        }
    }

    fun refreshLibraries() {
        view?.setProgressVisible(true)
        // Cleared before the request so that a new connectivity failure can set it again.
        pendingReload = false

        // Disposing the previous load keeps an older response from arriving after this one and
        // overwriting its metadata or list.
        loadDisposable?.dispose()

        val source = refreshSource()

        // The side effects run in doOnSuccess, before observeOn switches to the main thread. The
        // bookmark label is forwarded and the paging metadata applied before the list is mapped to
        // view data. Errors are converted with toError and handled by handleListError.
        loadDisposable = source.doOnSuccess {
                    trackBookmarkAction(it.label2)
                    applyMetaData(it)
                }
                .map { it.value.toLibraryListViewData() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { handleListError(it.toError()) }, onSuccess = { showLibraries(it) })
                .addTo(disposables)
    }

    fun loadNextPage() {
        // Returns without effect when there is no further page, for example after the last page
        // set nextLink to null.
        val token = nextLink ?: return
        // A stored refresh or page request that is not yet disposed counts as still running, so
        // repeated calls start no second request.
        if (loadDisposable?.isDisposed == false) return

        view?.setProgressVisible(true)

        val source = nextPageSource(token)

        // This is the same pipeline as refreshLibraries, except that the page goes to
        // showNextPage. That method passes the items to replaceLibraries without the empty
        // placeholder.
        loadDisposable = source.doOnSuccess {
                    trackBookmarkAction(it.label2)
                    applyMetaData(it)
                }
                .map { it.value.toLibraryListViewData() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { handleListError(it.toError()) }, onSuccess = { showNextPage(it) })
                .addTo(disposables)
    }

    override val handler: ScreenHandler get() {
        return analytics
    }

    fun showLibraryMenu(library: LibraryItem) {
        // Favorites open their magazine group by hash and group name, and follows and hidden
        // titles open group details. Bookmarks go through routeBookmarkAction, which may send the
        // user to a subscription screen instead.
        when (library) {
            is FavoritesItemViewData -> {
                view?.showMagazineGroup(library.library.hash, library.library.group?.name)
            }
            is FollowsItemViewData -> {
                view?.showGroupDetails(library.library.id, library.library.name)
            }
            is BookmarksItemViewData -> {
                routeBookmarkAction(library)
            }
            is HiddenTitlesItemViewData -> {
                view?.showGroupDetails(library.library.id, library.library.name)
            }
        }
    }

    private fun loadLibraries() {
        // Unlike the refresh path, this subscription is not stored in loadDisposable and forwards
        // no bookmark label. Any error ends in handleLoadError.
        val source = firstPageSource()

        source.doOnSuccess { applyMetaData(it) }
                .map { it.value.toLibraryListViewData() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { handleLoadError(it) }, onSuccess = { showLibraries(it) })
                .addTo(disposables)
    }

    fun restoreLibraryItemAt(position: Int, library: LibraryItem) {
        // This undoes removeLibraryItemAt. Each branch sends the opposite request and, on success,
        // puts the item back at its old position through onLibraryItemRestored. Rows are not
        // disabled while these requests run.
        when (library) {
            is FollowsItemViewData -> followLibrary(position, library)
            is FavoritesItemViewData -> favoriteDocument(position, library)
            is BookmarksItemViewData -> addBookmarkPage(position, library)
            is HiddenTitlesItemViewData -> hideGroup(position, library)
            else -> {
            }
        }
    }

    private fun routeBookmarkAction(library: BookmarksItemViewData) {
        // The document's own readActionRequired wins. Only when it is null is the list-wide label
        // from the last metadata used.
        val actionRequired = library.library.magazineDocument?.readActionRequired ?: actionRequired
        val isLimitedEdition = library.library.magazineDocument?.group?.isLimitedEdition() == true

        // Branches are checked in order and the first match wins. The first three act for any
        // document, and the next four only when the document's group is a limited edition.
        // Anything else opens the bookmark, so a limited-edition label on an ordinary document
        // falls through to opening it.
        when {
            actionRequired.isCandylandBuySubscription() -> view?.navigateToTrialExpired(ErrorMode)
            actionRequired.isCandylandConfirmEmail() -> view?.navigateToTrialExpired(ActiveMode)
            actionRequired.isCandylandRegister() -> view?.navigateToHome()
            actionRequired.isLimitedEditionBuySubscription() && isLimitedEdition -> view?.navigateToTrialExpired(LoadingMode)
            actionRequired.isLimitedEditionSubcriptionBenefits() && isLimitedEdition -> view?.navigateToTrialExpired(RestoredMode)
            actionRequired.isLimitedEditionReactivate() && isLimitedEdition -> view?.navigateToTrialExpired(ReadyMode)
            actionRequired.isLimitedEditionExpired() && isLimitedEdition -> showLimitedEditionDialog(library.library.magazineDocument?.group)
            else -> openLibraryBookmark(library.library)
        }
    }

    private fun showLibraries(library: LibraryListViewData) {
        view?.setProgressVisible(false)

        // An empty page becomes a single placeholder item for this list type, so the view always
        // receives at least one row.
        val items = ensureNotEmpty(library.items)

        view?.showLibraries(library.subtitle, items)
    }

    private fun showNextPage(library: LibraryListViewData) {
        view?.setProgressVisible(false)

        view?.replaceLibraries(library.items)
    }

    private fun handleLoadError(error: Throwable) {
        when (error) {
            is ExpiredLibraryCacheException -> {
                // For an expired cache, the stale list is shown at once with its metadata applied.
                // This path passes the items as they are, without the empty placeholder.
                applyMetaData(error.library)
                view?.showLibraries(
                        error.library.value.subtitle,
                        error.library.value.toLibraryListViewData().items
                )
            }
        }

        // Every first-load error, expired cache or not, is followed by a network refresh. The
        // refresh's own failures go through handleListError.
        refreshLibraries()
    }

    private fun handleListError(error: Error) {
        Logger.log("MyKiosk ${libraryType.value} list fetching is failed with error: $error")

        when (error) {
            is ApiMessageError -> handleApiMessageError(error)
            is ConnectivityError -> handleNoConnection()
            else -> handleError()
        }

        // Progress is hidden last, whichever branch ran above.
        view?.setProgressVisible(false)
    }

    private fun handleConnectivityError(error: Error) {
        // Used only by the item actions. A connectivity failure calls hideEmpty and any other
        // failure calls clearFavorites, whatever list type this presenter shows.
        if (error is ConnectivityError) {
            view?.hideEmpty()
        } else {
            view?.clearFavorites()
        }
    }

    private fun handleDownloadState(downloadState: DownloadState?, bookmarkParams: BookmarkParams) {
        // The mode reflects only whether a download state exists. A null state gives
        // fromBoolean(false), and any non-null state, completed or not, gives fromBoolean(true).
        val networkSettingsMode = SettingsMode.fromBoolean(downloadState != null)

        // An already downloaded document opens without checking the network settings.
        when {
            downloadState is DownloadState.Completed -> view?.showBookmarks(bookmarkParams)
            else -> checkNetworkAndDownload(bookmarkParams, networkSettingsMode)
        }
    }

    private fun unfollowLibrary(position: Int, follow: FollowsItemViewData) {
        val groupId = follow.library.id.toLongOrMinusOne()
        val userId = userRepository.currentProfile.id

        // The row is keyed by the parsed id turned back into a string, the same key removeLibrary
        // receives on success.
        view?.setLibraryEnabled(groupId.toString(), false)

        val disUnsub = unfollowInteractor.followGroup(groupId, userId)

        // The row is disabled first and re-enabled if the request fails. On completion it is
        // removed and reported with its old position and item, so the view can undo it.
        disUnsub.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    view?.setLibraryEnabled(groupId.toString(), true)
                    handleConnectivityError(it.toError())
                }, onComplete = {
                    view?.removeLibrary(groupId.toString())
                    view?.updateFollow(position, follow)
                })
                .addTo(disposables)
    }

    // The subscription codes go through handleSubscription. The web code and the external-user
    // codes show their subscription views directly, and any unknown code is treated as a generic error.
    private fun handleApiMessageError(error: ApiMessageError) = when (error.code) {
        // Maintenance goes through handleMaintenance, whose result depends on isCached.
        ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> handleMaintenance()

        ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value, ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> handleSubscription()

        ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.showSignIn()

        ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value, ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.refreshList()

        else -> handleError()
    }

    private fun followLibrary(position: Int, follow: FollowsItemViewData) {
        val groupId = follow.library.id.toLongOrMinusOne()
        val userId = userRepository.currentProfile.id

        val disposable = followInteractor.followGroup(groupId, userId)

        disposable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { handleConnectivityError(it.toError()) }, onComplete = { onLibraryItemRestored(position, follow) })
                .addTo(disposables)
    }

    private fun unfavoriteDocument(position: Int, favorite: FavoritesItemViewData) {
        val uuid = favorite.library.id
        val hash = favorite.library.hash
        // A favorite without a group sends -1 as its group id.
        val groupId = favorite.library.group?.id ?: -1L
        val userId = userRepository.currentProfile.id

        // Favorites key their row by the document id, not by a group id as follows and hidden
        // titles do.
        view?.setLibraryEnabled(uuid, false)

        val completable = unfavoriteInteractor.removeFavoriteMagazine(hash, groupId, userId)

        completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    view?.setLibraryEnabled(uuid, true)
                    handleConnectivityError(it.toError())
                }, onComplete = {
                    view?.removeLibrary(uuid)
                    view?.updateFavorite(position, favorite)
                })
                .addTo(disposables)
    }

    private fun favoriteDocument(position: Int, favorite: FavoritesItemViewData) {
        val userId = userRepository.currentProfile.id
        val hash = favorite.library.hash
        val groupId = favorite.library.group?.id ?: -1L
        val completable = favoriteInteractor.addFavoriteMagazine(hash, groupId, userId)

        completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { handleConnectivityError(it.toError()) }, onComplete = { onLibraryItemRestored(position, favorite) })
                .addTo(disposables)
    }

    private fun revealGroup(position: Int, hidden: HiddenTitlesItemViewData) {
        val groupId = hidden.library.id.toLongOrMinusOne()
        val userId = userRepository.currentProfile.id

        view?.setLibraryEnabled(groupId.toString(), false)

        val observable = revealPublicationGroupInteractor.unfollowGroup(groupId, userId)

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    view?.setLibraryEnabled(groupId.toString(), true)
                    handleConnectivityError(it.toError())
                }, onComplete = {
                    view?.removeLibrary(groupId.toString())
                    view?.updateHiddenTitle(position, hidden)
                })
                .addTo(disposables)
    }

    private fun hideGroup(position: Int, hidden: HiddenTitlesItemViewData) {
        val groupId = hidden.library.id.toLongOrMinusOne()
        val userId = userRepository.currentProfile.id

        val completable = hidePublicationGroupInteractor.hideGroup(groupId, userId)

        completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { handleConnectivityError(it.toError()) }, onComplete = { onLibraryItemRestored(position, hidden) })
                .addTo(disposables)
    }

    private fun removeBookmarkPage(position: Int, bookmark: BookmarksItemViewData) {
        val uuid = bookmark.library.id
        val hash = bookmark.library.bookmarkedDocumentId
        val page = bookmark.library.page

        // A bookmark without a page is skipped before the row is disabled, so nothing in the view
        // changes.
        page ?: return

        view?.setLibraryEnabled(uuid, false)

        val completable = removeBookmarkInteractor.removeBookmark(hash, page)

        completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    view?.setLibraryEnabled(uuid, true)
                    handleConnectivityError(it.toError())
                }, onComplete = {
                    view?.removeLibrary(uuid)
                    view?.updateBookmark(position, bookmark)
                })
                .addTo(disposables)
    }

    private fun addBookmarkPage(position: Int, bookmark: BookmarksItemViewData) {
        val combinedBookmarkId = bookmark.library.bookmarkedDocumentId
        val page = bookmark.library.page

        // The same early return applies here, so restoring a bookmark without a page does nothing.
        page ?: return

        val opened = addBookmarkInteractor.addBookmark(combinedBookmarkId, page)

        opened.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { handleConnectivityError(it.toError()) }, onComplete = { onLibraryItemRestored(position, bookmark) })
                .addTo(disposables)
    }

    private fun openLibraryBookmark(bookmark: Library) {
        val bookmarkParams = bookmark.toBookmarkParams()
        // Local download progress for the document is read before any network check.
        val downloadState = getDownloadedDocumentProgressStateInteractor.loadProgress(bookmarkParams.magazineId, bookmarkParams.documentUrl)

        // Only success is handled. The value may be null, which handleDownloadState treats as no
        // download.
        downloadState.observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = { handleDownloadState(it.getValue(), bookmarkParams) })
                .addTo(disposables)
    }

    private fun handleApiError(error: Error) {
        // Used only for reactivation failures. API messages show their text, connectivity errors
        // go through handleNoConnection, and anything else calls clearFavorites.
        when (error) {
            is ApiMessageError -> view?.showErrorMessage(error.message)
            is ConnectivityError -> handleNoConnection()
            else -> view?.clearFavorites()
        }
    }

    // dismissDialog runs after updateLibrary, so the undone message shows with the restored item
    // in place.
    private fun onLibraryItemRestored(position: Int, library: LibraryItem) {
        view?.updateLibrary(position, library)
        view?.dismissDialog()
    }

    // Only the bookmarks list forwards the label to emitActionRequest.
    private fun trackBookmarkAction(action: String?) {
        if (libraryType == LibraryType.BOOKMARKS) {
            viewDataRepository.emitActionRequest(action)
        }
    }

    private fun checkReactivation() {
        // Only the latest reactivation request is kept; an earlier one still pending is disposed
        // first.
        reactivationDisposable?.dispose()

        val source = reactivateWebSubscriptionInteractor.reactivateSubscription()

        // A completed reactivation reloads the list through refreshLibraries.
        reactivationDisposable = source.observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { handleApiError(it.toError()) }, onComplete = { refreshLibraries() })
                .addTo(disposables)
    }

    private fun handleNoConnection() {
        when {
            // With cached data only hideEmpty is called. Without it the offline view is shown, and
            // pendingReload makes the next onConnectivityChanged with a connection reload the
            // list.
            isCached() -> view?.hideEmpty()
            else -> {
                view?.showOffline()
                pendingReload = true
            }
        }
    }

    private fun handleMaintenance() {
        when {
            // isCached picks one repository check per list type, so the same error can lead to
            // different views on different lists.
            isCached() -> view?.showRetry()
            else -> view?.hideOffline()
        }
    }

    private fun handleSubscription() {
        // A canceled subscription paid outside iOS leads to the reactivation view. Otherwise the
        // offer is shown.
        val subscription = getSubscriptionStateInteractor.getSubscriptionInfo()

        when {
            subscription.isCanceledNonIosPayment -> view?.showSignIn()
            else -> view?.hideSignIn()
        }
    }

    private fun handleError() {
        when {
            isCached() -> view?.showEmpty()
            else -> view?.showContent()
        }
    }

    private fun showLimitedEditionDialog(group: Group?) {
        val limitedEdition = group?.limitedEdition
        val mode: AppMode = when {
            // The CPO mode needs both a group and limitedEdition data marked isCPO. Any other
            // case, including a null group, gets the plain expired mode with the group name when
            // there is one.
            group != null && limitedEdition != null && limitedEdition.isCPO -> LimitedCPOEditionExpiredMode(limitedEdition.externalUrl, limitedEdition.internalTrackingUrl, group.name)
            else -> LimitedEditionExpiredMode(group?.name ?: "")
        }

        view?.navigateToTrialExpired(mode)
    }

    private fun checkNetworkAndDownload(bookmarkParams: BookmarkParams, networkSettingsMode: SettingsMode) {
        // The access state combines the document ids with the mode derived in handleDownloadState.
        val state = checkNetworkSettingsInteractor.getAccessState(bookmarkParams.magazineId, bookmarkParams.documentUrl, networkSettingsMode)

        // Branches run in order. For a mobile-network restriction, the state's subtype chooses the
        // dialog: a DownloadSettingsState asks through confirmContinue and a ReadSettingsState
        // through confirmDelete. Each dialog opens the bookmark only from its callback. No
        // connection calls hideEmpty, and any other status does nothing.
        when {
            state.status == ConnectionStatus.AVAILABLE -> view?.showBookmarks(bookmarkParams)
            state.status == ConnectionStatus.RESTRICTED_ON_METERED_NETWORK -> view?.showContinueDialog {
                view?.showBookmarks(bookmarkParams)
            }
            state is DownloadSettingsState && state.status == ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> view?.confirmContinue {
                view?.showBookmarks(bookmarkParams)
            }
            state is ReadSettingsState && state.status == ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> view?.confirmDelete {
                view?.showBookmarks(bookmarkParams)
            }
            state.status == ConnectionStatus.RESTRICTED_NO_CONNECTION -> view?.hideEmpty()
        }
    }

    private fun createEmptyItem(): EmptyItemViewData {
        // The when covers every LibraryType without an else, so adding a type fails to compile
        // until each per-type method here has a branch.
        return when (libraryType) {
            LibraryType.FOLLOWS -> EmptyItemViewData.forNoFollows(resources)
            LibraryType.FAVORITES -> EmptyItemViewData.forNoFavorites(resources)
            LibraryType.BOOKMARKS -> EmptyItemViewData.forNoBookmarks(resources)
            LibraryType.HIDDEN_TITLES -> EmptyItemViewData.forNoHiddenTitles(resources)
        }
    }

    private fun ensureNotEmpty(libraries: List<LibraryItem>): List<ListItem> {
        return when {
            libraries.isEmpty() -> listOf(createEmptyItem())
            else -> libraries
        }
    }

    // Every successful page overwrites both nextLink and actionRequired with this metadata,
    // including a null next link, which marks the last page.
    private fun applyMetaData(apiMetaData: ApiMetaData<LibraryList>) {
        nextLink = apiMetaData.label
        actionRequired = apiMetaData.label2

        // The end-of-list flag follows the new link at once.
        view?.setEndOfList(isLastPage())
    }

    private fun firstPageSource(): Single<ApiMetaData<LibraryList>> {
        // Each list type loads its first page from the repository. In refreshSource and
        // nextPageSource, bookmarks go through interactors instead.
        return when (libraryType) {
            LibraryType.FOLLOWS -> librariesRepository.observeLibraryFeed()
            LibraryType.FAVORITES -> librariesRepository.observeLibraryDetails()
            LibraryType.BOOKMARKS -> librariesRepository.getLibraryStream()
            LibraryType.HIDDEN_TITLES -> librariesRepository.observeLibraryPage()
        }
    }

    private fun refreshSource(): Single<ApiMetaData<LibraryList>> {
        return when (libraryType) {
            LibraryType.FOLLOWS -> librariesRepository.observeLibraryUpdates()
            LibraryType.FAVORITES -> librariesRepository.observeLibraryRefresh()
            // Bookmarks are the only type that refreshes through an interactor rather than through
            // the repository.
            LibraryType.BOOKMARKS -> getBookmarksFromNetworkInterator.loadLibraries()
            LibraryType.HIDDEN_TITLES -> librariesRepository.observeLibraryCount()
        }
    }

    private fun nextPageSource(nextLink: String): Single<ApiMetaData<LibraryList>> {
        return when (libraryType) {
            // The token is the link stored by applyMetaData. Bookmarks follow it through a
            // dedicated interactor, and the other types through repository methods.
            LibraryType.FOLLOWS -> librariesRepository.observeLibraryByLinkCached(nextLink)
            LibraryType.FAVORITES -> librariesRepository.observeLibraryByUrl(nextLink)
            LibraryType.BOOKMARKS -> getNextBookmarksPageInteractor.fetchLibrary(nextLink)
            LibraryType.HIDDEN_TITLES -> librariesRepository.observeLibraryByLink(nextLink)
        }
    }

    private fun isCached(): Boolean {
        // Each type maps to its own repository flag. handleNoConnection, handleMaintenance and
        // handleError read it to choose between the cached and uncached views.
        return when (libraryType) {
            LibraryType.FOLLOWS -> librariesRepository.isEnabled()
            LibraryType.FAVORITES -> librariesRepository.isLoaded()
            LibraryType.BOOKMARKS -> librariesRepository.isRefreshing()
            LibraryType.HIDDEN_TITLES -> librariesRepository.isLibraryLoaded()
        }
    }

    // No link to a further page means the list is complete.
    private fun isLastPage(): Boolean {
        return nextLink == null
    }
}
