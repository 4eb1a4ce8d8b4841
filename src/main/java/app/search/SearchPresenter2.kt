/*
 * Drives one search tab, either titles or pages as fixed by searchResultType, and fetches results
 * through the repository or interactors on the io scheduler before showing them on SearchView on
 * the main thread. attachView starts the first search, reloadSearch fetches the current query
 * again and loadNextPage follows the link kept in nextPageUrl; failures are split by Error subtype
 * into view states. searchDisposable holds the latest search request, and loadNextPage checks it
 * so page loads don't overlap. pendingReload links connectivity errors to onConnectivityChanged. A
 * page result click goes through read-action checks, then a download-progress lookup, then a
 * network access check before the publication opens.
 */
package app.search

import app.base.BasePresenter
import com.fenrivex.AppContainer
import com.fenrivex.model.common.cache.ExpiredSearchInfoCacheException
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ApiMessageListError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.NamedModel
import com.fenrivex.model.common.data.SearchInfo
import com.fenrivex.model.common.data.SearchItem
import com.fenrivex.model.common.data.getFoundPageDocumentUrl
import com.fenrivex.model.common.data.isCPO
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isCandylandConfirmEmail
import com.fenrivex.model.common.data.isCandylandRegister
import com.fenrivex.model.common.data.isLimitedEdition
import com.fenrivex.model.common.data.isLimitedEditionBuySubscription
import com.fenrivex.model.common.data.isLimitedEditionExpired
import com.fenrivex.model.common.data.isLimitedEditionGuestMustRegister
import com.fenrivex.model.common.data.isLimitedEditionReactivate
import com.fenrivex.model.common.data.isLimitedEditionSubcriptionBenefits
import app.connectivity.ConnectionStatus
import app.connectivity.ConnectivityMonitor
import app.connectivity.DownloadSettingsState
import app.connectivity.ReadSettingsState
import app.connectivity.SettingsMode
import app.download.DownloadState
import app.download.isInitialOrIdle
import app.download2.DocumentProgressLoader
import app.dto.ApiMetaData
import errors.ErrorMapper
import app.interactor.DocumentAccessResolver
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.SearchByLinkInteractor
import app.interactor.SearchByQueryInteractor
import app.interactor.SubscriptionStatusProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.logging.Logger
import app.search2.SearchRepository
import app.util.ActiveMode
import app.util.ErrorMode
import app.util.LimitedCPOEditionExpiredMode
import app.util.LimitedEditionExpiredMode
import app.util.LoadingMode
import app.util.ReadyMode
import app.util.RestoredMode
import app.search.viewmodel.SearchViewModel

/**
 * Every dependency defaults to AppContainer.instance, so a caller need only pass the tab type.
 * viewDataRepository is handed to BasePresenter rather than kept here, and the methods below reach
 * it, along with view and disposables, through the base class.
 */
class SearchPresenter2(
    private val searchResultType: SearchTabType,
    private val searchRepository: SearchRepository = AppContainer.instance.searchRepository,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    private val checkNetworkSettingsInteractor: DocumentAccessResolver =
        AppContainer.instance.checkNetworkSettingsInteractor,
    private val getDownloadedDocumentProgressStateInteractor: DocumentProgressLoader =
        AppContainer.instance.getDownloadedDocumentProgressStateInteractor,
    private val getPageSearchResultsInteractor: SearchByQueryInteractor = AppContainer.instance.getPageSearchResultsInteractor,
    private val getNextSearchInfoPageInteractor: SearchByLinkInteractor = AppContainer.instance.getNextSearchInfoPageInteractor,
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.instance.getSubscriptionStateInteractor,
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.instance.reactivateWebSubscriptionInteractor
) : BasePresenter<SearchView>(viewDataRepository), ConnectivityMonitor.ConnectivityListener {

    /**
     * Taken from the label of the latest response; null means there is no further page, which
     * setEndOfList reports to the view.
     */
    private var nextPageUrl: String? = null
    /**
     * Holds the latest search or next-page subscription; loadNextPage does nothing while it exists
     * and is not yet disposed.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Kept so a repeated reactivation request disposes the previous one first.
     */
    private var reactivateDisposable: Disposable? = null

    // Set after a connectivity error without results, so the search reloads once the connection is back
    private var pendingReload = false

    /**
     * Runs a fresh search for the current search text, or an empty string when there is none,
     * after disposing any search still in flight. The doOnSuccess steps run before onSuccess, so
     * the next-page link and end-of-list flag are set before the results are shown and saved under
     * the same query. Errors are mapped to an Error and handled by type; setting pendingReload to
     * false first means a later connectivity change won't start a second reload.
     */
    fun reloadSearch() {
        view?.setProgressVisible(true)
        pendingReload = false
        viewDataRepository.getSearchText().orEmpty().let { query ->
            searchDisposable?.dispose()
            createNextPageSingle(searchResultType, query)
                .doOnSuccess { results ->
                    trackSearchAction(results.label2)
                    setNextPage(results)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { throwable ->
                        val error = ErrorMapper.map(throwable)
                        handleSearchFailureResponse(error)
                    },
                    onSuccess = { results ->
                        displaySearchInfo(results.value)
                        saveSearchResults(searchResultType, query, results)
                    }
                ).also { searchDisposable = it }
                .addTo(disposables)
        }
    }

    /**
     * The cache is cleared before dispatching, and the handlers below then call hasResults, which
     * for the titles tab reads the repository cache. The progress indicator is hidden after every
     * branch.
     */
    private fun handleSearchFailureResponse(error: Error) {
        Logger.log("Fetching $searchResultType search results is failed with error: $error")
        searchRepository.clearCache()
        when (error) {
            is ApiMessageListError -> handleApiMessageListError(error)
            is ApiMessageError -> handleApiMessageError(error)
            is ConnectivityError -> handleConnectivityError()
            else -> handleGenericError()
        }
        view?.setProgressVisible(false)
    }

    /**
     * A list error that carries a query hides the result list, and one without a query is handled
     * as a generic error.
     */
    private fun handleApiMessageListError(error: ApiMessageListError) {
        val query = error.query()
        if (query != null) {
            view?.hideSearchResults()
        } else {
            handleGenericError()
        }
    }

    /**
     * Maintenance goes to the empty-state check, the two missing-subscription codes go to the
     * subscription check, the web-subscription code hides page loading, the two login or block
     * codes clear results, and any other code falls back to the generic handler.
     */
    private fun handleApiMessageError(error: ApiMessageError) {
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> {
                updateEmptyState()
            }

            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value,
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> {
                handleNoSubscription()
            }

            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.hidePageLoading()

            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value,
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> {
                view?.clearResults()
            }

            else -> {
                handleGenericError()
            }
        }
    }

    private fun handleNoSubscription() {
        // A user whose web subscription was canceled is offered its reactivation instead of the
        // paywall.
        if (getSubscriptionStateInteractor.getSubscriptionInfo().isCanceledNonIosPayment) {
            view?.hidePageLoading()
        } else {
            view?.showPaywall()
        }
    }

    /**
     * With results available for this tab the empty state is hidden, and otherwise page loading is
     * shown.
     */
    private fun updateEmptyState() {
        if (hasResults(searchResultType)) {
            view?.hideEmptyState()
        } else {
            view?.showPageLoading()
        }
    }

    /**
     * Also reached from handleApiErrorResponse. Only the branch without results sets
     * pendingReload, so a tab that still has results does not reload on reconnect.
     */
    private fun handleConnectivityError() {
        if (hasResults(searchResultType)) {
            view?.showEmptyState()
        } else {
            view?.showNoResults()
            pendingReload = true
        }
    }

    /**
     * No results hides the loading view, and existing results show a retry option.
     */
    private fun handleGenericError() {
        if (!hasResults(searchResultType)) {
            view?.hideLoadingView()
        } else {
            view?.showRetry()
        }
    }

    /**
     * The test differs by tab: for pages it is the repository's isOffline flag, and for titles it
     * is whether the repository has cached results.
     */
    private fun hasResults(searchResultType: SearchTabType): Boolean {
        return when (searchResultType) {
            SearchTabType.PAGES -> searchRepository.isOffline
            SearchTabType.TITLES -> searchRepository.hasCachedResults()
        }
    }

    fun onSearchItemClicked(searchItem: SearchResultItem) {
        when (searchItem) {
            is SearchPublicationItemViewData -> {
                view?.showPublicationDetails(searchItem.data)
            }
            is SearchPagesItemViewData -> {
                handlePageSearchResult(searchItem)
            }
        }
    }

    /**
     * The item's own readActionRequired wins, with the repository's lastQuery used when it is
     * null; without a group, isLimitedEdition is false. Branches are tried in order and the first
     * match wins. The three Candyland checks ignore the group, while every limited-edition check
     * also needs a limited-edition group. For example, an action that matches
     * isLimitedEditionBuySubscription on a group that isn't limited edition misses all branches
     * and opens the document page.
     */
    private fun handlePageSearchResult(item: SearchPagesItemViewData) {
        val readActionRequired = item.data.readActionRequired ?: searchRepository.lastQuery
        val isLimitedEdition = item.data.group?.isLimitedEdition() ?: false
        when {
            readActionRequired.isCandylandBuySubscription() -> {
                view?.showTrialExpired(ErrorMode)
            }

            readActionRequired.isCandylandConfirmEmail() -> {
                view?.showTrialExpired(ActiveMode)
            }

            readActionRequired.isCandylandRegister() -> {
                view?.showRegistration()
            }

            readActionRequired.isLimitedEditionGuestMustRegister() && isLimitedEdition -> {
                view?.showRegistration()
            }

            readActionRequired.isLimitedEditionBuySubscription() && isLimitedEdition -> {
                view?.showTrialExpired(LoadingMode)
            }

            readActionRequired.isLimitedEditionSubcriptionBenefits() && isLimitedEdition -> {
                view?.showTrialExpired(RestoredMode)
            }

            readActionRequired.isLimitedEditionReactivate() && isLimitedEdition -> {
                view?.showTrialExpired(ReadyMode)
            }

            readActionRequired.isLimitedEditionExpired() && isLimitedEdition -> {
                showLimitedEditionInfo(item.data.group)
            }

            else -> {
                openDocumentPage(item.data, item.searchTerm)
            }
        }
    }

    /**
     * Only the pages tab forwards the response's label2, and it does so from reloadSearch and
     * loadNextPage, not from the first search in subscribeToSearch.
     */
    private fun trackSearchAction(actionRequest: String?) {
        if (searchResultType == SearchTabType.PAGES) {
            viewDataRepository.emitActionRequest(actionRequest)
        }
    }

    private fun showLimitedEditionInfo(group: NamedModel?) {
        val limitedEdition = group?.limitedEdition
        // LimitedCPOEditionExpiredMode needs both a limited-edition record and an isCPO match. Otherwise the
        // fallback mode gets the group name, or an empty string when there is no group.
        val mode = when {
            // This branch needs limitedEdition to be non-null, which means group is non-null too,
            // so group.name can be read without a safe call here.
            limitedEdition != null && limitedEdition.isCPO -> {
                LimitedCPOEditionExpiredMode(
                    externalUrl = limitedEdition.externalUrl,
                    internalTrackingUrl = limitedEdition.internalTrackingUrl,
                    groupName = group.name
                )
            }

            else -> {
                LimitedEditionExpiredMode(group?.name.orEmpty())
            }
        }
        view?.showTrialExpired(mode)
    }

    /**
     * Looks up the download progress for the item's id and the URL from getFoundPageDocumentUrl.
     * The result's value, which may be null when nothing is downloaded, is passed to
     * onItemSelected on the main thread.
     */
    private fun openDocumentPage(data: SearchItem, searchTerm: String) {
        data.getFoundPageDocumentUrl().let {
            getDownloadedDocumentProgressStateInteractor.loadProgress(data.id, it)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = { item ->
                    onItemSelected(item.getValue(), data, searchTerm)
                }).addTo(disposables)
        }
    }

    /**
     * A payment method of "android" shows the loading view and "ios" does nothing. Any other value
     * starts the web-subscription reactivation, whose success reloads the search.
     */
    fun checkPlatformSearch() {
        val platform = getSubscriptionStateInteractor.getSubscriptionInfo().paymentMethod
        when (platform) {
            "android" -> {
                view?.showLoadingView()
            }

            "ios" -> {
                // no-op
            }

            else -> {
                subscribeToSubscriptionState()
            }
        }
    }

    /**
     * The settings mode only records whether a download state exists. An initial or idle state
     * opens the publication directly, while a null or any other state goes through the network
     * check; for example, null gives SettingsMode.fromBoolean(false) and then
     * openItemWithNetworkCheck.
     */
    private fun onItemSelected(state: DownloadState?, data: SearchItem, searchTerm: String) {
        val source = SettingsMode.fromBoolean(state != null)
        when {
            state != null && state.isInitialOrIdle() -> {
                view?.showPublicationSearch(data, searchTerm)
            }

            else -> {
                openItemWithNetworkCheck(data, searchTerm, source)
            }
        }
    }

    private fun hasNoNextPage(): Boolean {
        return nextPageUrl == null
    }

    /**
     * The base attach comes first so view is set before use. The end-of-list flag comes from
     * nextPageUrl as kept by this presenter, and then the first search starts.
     */
    override fun attachView(view: SearchView) {
        super.attachView(view)
        connectivityChecker.addListener(this)
        view.setEndOfList(hasNoNextPage())
        subscribeToSearch()
    }

    /**
     * The listener is removed before the base detach so no connectivity callback arrives once the
     * view is gone.
     */
    override fun detachView() {
        connectivityChecker.removeListener(this)
        super.detachView()
    }

    /**
     * Completion reloads the search, and errors go to handleApiErrorResponse, which neither clears
     * the cache nor hides progress.
     */
    private fun subscribeToSubscriptionState() {
        reactivateDisposable?.dispose()

        reactivateWebSubscriptionInteractor.reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = {
                    reloadSearch()
                },
                onError = { throwable ->
                    val error = ErrorMapper.map(throwable)
                    handleApiErrorResponse(error)
                }
            )
            .also { disposable -> reactivateDisposable = disposable }
            .addTo(disposables)
    }

    /**
     * An ApiMessageError shows its own message, a connectivity error reuses
     * handleConnectivityError and may set pendingReload, and any other error shows the search
     * hint.
     */
    private fun handleApiErrorResponse(error: Error) {
        if (error is ApiMessageError) {
            view?.showErrorMessage(error.message)
        } else if (error is ConnectivityError) {
            handleConnectivityError()
        } else {
            view?.showSearchHint()
        }
    }

    /**
     * The first load uses createSearchSingle and only shows results; unlike reloadSearch it
     * neither saves them nor tracks the action. Any error goes to handleSearchError.
     */
    private fun subscribeToSearch() {
        val currentSearchText = viewDataRepository.getSearchText().orEmpty()
        createSearchSingle(searchResultType, currentSearchText)
            .doOnSuccess { setNextPage(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { handleSearchError(it) },
                onSuccess = { displaySearchInfo(it.value) }
            ).also { searchDisposable = it }
            .addTo(disposables)
    }

    /**
     * Maps the items for this tab and updates the availability flag before touching the view. An
     * empty list shows the query text, and a non-empty one is appended to the list already shown.
     */
    private fun displaySearchInfo(searchInfo: SearchInfo) {
        val query = viewDataRepository.getSearchText().orEmpty()
        val searchItems = mapToItems(searchInfo, searchResultType)
        updateResultsFlag(searchResultType, searchItems)
        view?.run {
            setProgressVisible(false)
            if (searchItems.isEmpty()) {
                showSearchText(query)
            } else {
                appendPublications(searchItems)
            }
        }
    }

    /**
     * An expired-cache error still carries the stale results, which are shown and used for the
     * next-page link first. Every error then triggers reloadSearch, whose failures go to
     * handleSearchFailureResponse instead of back here, so this reloads at most once per first
     * search.
     */
    private fun handleSearchError(error: Throwable) {
        if (error is ExpiredSearchInfoCacheException) {
            setNextPage(error.searchInfo)
            displaySearchInfo(error.searchInfo.value)
        }
        reloadSearch()
    }

    /**
     * Only the pages tab reports whether any items came back.
     */
    private fun updateResultsFlag(searchResultType: SearchTabType, searchItems: List<SearchResultItem>) {
        if (SearchTabType.PAGES == searchResultType) {
            viewDataRepository.updateAvailability(searchItems.isNotEmpty())
        }
    }

    /**
     * The query is stored as the search text first. Pages results go to saveResults and titles
     * results go to cacheResults.
     */
    private fun saveSearchResults(
        searchResultType: SearchTabType,
        query: String,
        results: ApiMetaData<SearchInfo>
    ) {
        viewDataRepository.setSearchText(query)
        when (searchResultType) {
            SearchTabType.PAGES -> {
                searchRepository.saveResults(query, results)
            }

            SearchTabType.TITLES -> {
                searchRepository.cacheResults(query, results)
            }
        }
    }

    /**
     * Returns while an earlier search or page load still holds searchDisposable. A load also needs
     * both a next-page URL and a non-empty query; for example, with a URL but a null query nothing
     * happens and progress stays hidden.
     */
    fun loadNextPage() {
        if (searchDisposable?.isDisposed == false) return
        val url = nextPageUrl
        val query = viewDataRepository.getSearchText()
        if (url != null && !query.isNullOrEmpty()) {
            view?.setProgressVisible(true)
            getNextSearchInfoPageInteractor.searchByLink(url)
                .doOnSuccess { results ->
                    trackSearchAction(results.label2)
                    setNextPage(results)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { throwable ->
                        val error = ErrorMapper.map(throwable)
                        handleSearchFailureResponse(error)
                    },
                    onSuccess = { results -> handlePageSearchLoaded(query, results) }
                ).also { searchDisposable = it }
                .addTo(disposables)
        }
    }

    /**
     * For example, a response whose label is null sets nextPageUrl to null and marks the end of
     * the list.
     */
    private fun setNextPage(apiMetaData: ApiMetaData<SearchInfo>) {
        nextPageUrl = apiMetaData.label
        view?.setEndOfList(hasNoNextPage())
    }

    /**
     * Stores the page and then shows its items with showPublications, not with appendPublications
     * as displaySearchInfo does.
     */
    private fun handlePageSearchLoaded(query: String, pagedSearchInfo: ApiMetaData<SearchInfo>) {
        storeAndFetch(searchResultType, query, pagedSearchInfo)
        view?.run {
            setProgressVisible(false)
            showPublications(mapToItems(pagedSearchInfo.value, searchResultType))
        }
    }

    /**
     * Pages results go to storeResults and titles results go to updateResults, after the query is
     * stored as the search text.
     */
    private fun storeAndFetch(
        searchResultType: SearchTabType,
        query: String,
        pagedSearchInfo: ApiMetaData<SearchInfo>
    ) {
        viewDataRepository.setSearchText(query)
        when (searchResultType) {
            SearchTabType.PAGES -> searchRepository.storeResults(query, pagedSearchInfo)
            SearchTabType.TITLES -> searchRepository.updateResults(query, pagedSearchInfo)
        }
    }

    /**
     * Only page items receive the current search text, and title items are mapped from the items
     * alone.
     */
    private fun mapToItems(searchInfo: SearchInfo, searchResultType: SearchTabType): List<SearchResultItem> {
        return when (searchResultType) {
            SearchTabType.TITLES -> searchInfo.items.toSearchPublicationItems()
            SearchTabType.PAGES -> searchInfo.items.toSearchPagesItems(viewDataRepository.getSearchText().orEmpty())
        }
    }

    /**
     * The titles tab calls searchPages and the pages tab calls searchPaged, and this is used only
     * by the first search.
     */
    private fun createSearchSingle(searchResultType: SearchTabType, query: String): Single<ApiMetaData<SearchInfo>> {
        return when (searchResultType) {
            SearchTabType.TITLES -> searchRepository.searchPages(query)
            SearchTabType.PAGES -> searchRepository.searchPaged(query)
        }
    }

    /**
     * Used only by reloadSearch. Titles search through the repository, and pages search through
     * the page interactor.
     */
    private fun createNextPageSingle(
        searchResultType: SearchTabType,
        query: String
    ): Single<ApiMetaData<SearchInfo>> {
        return when (searchResultType) {
            SearchTabType.TITLES -> searchRepository.searchDocuments(query)
            SearchTabType.PAGES -> getPageSearchResultsInteractor.searchByQuery(query)
        }
    }

    /**
     * The access state comes from the document id, its pdfUrl and the mode chosen in
     * onItemSelected. Restricted statuses hand the view a callback that opens the publication, and
     * each callback reads view again when it runs. On mobile networks the callback goes to the
     * retry action for download settings and to the cancel action for read settings. No connection
     * shows the empty state, and any other status does nothing.
     */
    private fun openItemWithNetworkCheck(
        data: SearchItem,
        searchTerm: String,
        networkSettingsMode: SettingsMode
    ) {
        val settingsState = checkNetworkSettingsInteractor.getAccessState(
            documentId = data.id,
            pdfUrl = data.pdfUrl,
            mode = networkSettingsMode
        )
        when (settingsState.status) {
            ConnectionStatus.AVAILABLE -> {
                view?.showPublicationSearch(data, searchTerm)
            }

            ConnectionStatus.RESTRICTED_ON_METERED_NETWORK -> {
                view?.onContinueClick { view?.showPublicationSearch(data, searchTerm) }
            }

            ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> {
                when (settingsState) {
                    is DownloadSettingsState -> view?.onRetryClick {
                        view?.showPublicationSearch(data, searchTerm)
                    }

                    is ReadSettingsState -> view?.onCancelClick {
                        view?.showPublicationSearch(data, searchTerm)
                    }
                }
            }

            ConnectionStatus.RESTRICTED_NO_CONNECTION -> {
                view?.showEmptyState()
            }

            else -> {}
        }
    }

    /**
     * Only a reconnect after a connectivity error without results triggers a reload, and
     * reloadSearch clears the flag again.
     */
    override fun onConnectivityChanged(connected: Boolean) {
        if (connected && pendingReload) {
            reloadSearch()
        }
    }
}
