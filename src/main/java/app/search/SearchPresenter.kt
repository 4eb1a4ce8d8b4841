/*
 * Drives a search screen by reacting to typed text, loading top searches, mapping errors to view
 * states and forwarding follow and hide-title actions. attachView sets the access-based features,
 * restores cached results or loads top searches and rubrics, redraws the stored query and starts
 * observing input. Typed text goes from viewDataRepository.searchTextStream through
 * de-duplication, a 600 ms debounce and an empty-text filter to getSuggestions. getSuggestions
 * reuses the stored list when suggestionsQuery matches and otherwise asks searchRepository. Load
 * and suggestion errors go through onError, which picks a view call by error type, API code and
 * whether top-search results are cached. FollowPresenter and PublicationGroupPresenter receive
 * this presenter and report back through the callback overrides.
 */
package app.search

import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.base.BasePresenter
import errors.ErrorMapper
import app.interactor.AccessModeInteractor
import app.interactor.ConfigLoader
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.SubscriptionAccessChecker
import app.interactor.SubscriptionStatusProvider
import app.interactor.TopSearchViewDataBuilder
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.magazine.download.FollowCallback
import app.magazine.download.FollowPresenter
import app.magazine.download.PublicationGroupDelegate
import app.magazine.download.PublicationGroupPresenter
import app.reference.ReferenceRepository
import app.search.viewmodel.SearchViewModel
import app.search2.SearchRepository
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppResources
import app.util.ErrorMode
import app.util.PaymentReactivationMode
import app.viewdata.ContentItem
import app.viewdata.RubricListViewData
import app.viewdata.mapTopSearches
import app.viewdata.TopSearchViewData
import app.viewdata.ViewData
import account.remote.UserRepository
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.model.common.data.SearchInfo
import com.fenrivex.model.common.data.TopSearch
import com.fenrivex.model.common.data.UserFeatures
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers
import settings.AccessLevel
import java.util.concurrent.TimeUnit

class SearchPresenter(
    private val getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor,
    private val searchRepository: SearchRepository = AppContainer.instance.searchRepository,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val datasRepository: ReferenceRepository = AppContainer.instance.datasRepository,
    private val isSubscriptionExpiredInteractor: SubscriptionAccessChecker = AppContainer.instance.isSubscriptionExpiredInteractor,
    private val getTopSearchActionMenuParamsInteractor: TopSearchViewDataBuilder = AppContainer.instance.getTopSearchActionMenuParamsInteractor,
    private val onFollowClickedInteractor: FollowPresenter = FollowPresenter(),
    private val onHiddenTitleClickedInteractor: PublicationGroupPresenter = PublicationGroupPresenter(),
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.instance.getSubscriptionStateInteractor,
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.instance
        .reactivateWebSubscriptionInteractor,
    private val resources: AppResources = AppContainer.instance.resources,
    analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<SearchPagesView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
    ScreenTrackable, FollowCallback, PublicationGroupDelegate {

    override val screen: ScreenName = ScreenName.SearchScreen
    override val handler: ScreenHandler = analytics
    // Subscriptions added with addTo(lifecycle) go into the same composite as the base presenter's
    // disposables.
    override val lifecycle: CompositeDisposable
        get() = disposables

    // Holds the input-stream subscription so detachView can stop it directly.
    private var searchDisposable: Disposable? = null
    // Kept so a new top-search load disposes the one still running before it starts.
    private var topSearchDisposable: Disposable? = null
    // Last empty or non-empty state drawn, so updateSearchInputEndIcon redraws only when that
    // state flips.
    private var isInputEmpty = false
    private var webSubscriptionDisposable: Disposable? = null
    // Query text for which viewDataRepository.suggestions was stored; showSuggestions sets both
    // together.
    private var suggestionsQuery: String? = null

    // Last top-search list shown; restoreSuggestions reuses it on reattach, and the error handlers
    // choose their view call by whether it is non-empty.
    private var searchContent: List<ViewData>? = null

    // Assigned in attachView; reading it earlier throws UninitializedPropertyAccessException.
    private lateinit var userFeatures: UserFeatures
    private var accessMode: AccessLevel = AccessLevel.TRIAL_ACCESS
    // Stays 0 by 0 until attachView computes it, which happens before restoreSuggestions can start
    // a top-search load that maps items with this size.
    private var imageSize: Pair<Int, Int> = Pair(0, 0)

    // Stops the top-search load and the input stream so their callbacks no longer drive this view.
    override fun detachView() {
        super.detachView()
        searchDisposable?.dispose()
        topSearchDisposable?.dispose()
    }

    // Only stores the text; suggestions come from observeSearchInput's subscription to
    // searchTextStream.
    fun onQueryChanged(query: String) {
        viewDataRepository.setSearchText(query)
    }

    fun onQuerySubmitted(text: String) {
        applyQuery(text)
        view?.showSearchText(text)
    }

    // Simpler mapping than onError: only the maintenance API code is told apart, and progress
    // visibility is left unchanged.
    override fun onError2(error: Error) {
        if (error is ApiMessageError) {
            handleApiError(error)
        } else if (error is ConnectivityError) {
            view?.showNoResults()
        } else {
            view?.showSearchHint()
        }
    }

    override fun onStop() {
        super.onStop()
        viewDataRepository.clearSuggestions()
        viewDataRepository.clearAvailability()
    }

    // The order matters: userFeatures and accessMode must be set before applyAccessMode reads
    // them, and imageSize before a top-search load maps items.
    override fun attachView(view: SearchPagesView) {
        super.attachView(view)
        openScreen()
        imageSize = computeImageSize()
        accessMode = getAccessModeInteractor.getAccessMode()
        userFeatures = userRepository.userFeatures
        applyAccessMode()
        restoreSuggestions()
        restoreQuery()
        observeSearchInput()
    }

    override fun onFollowed() {
        view?.run {
            hideLoading()
            showHeader()
        }
    }

    fun clearSearch() {
        viewDataRepository.run {
            clearSearch()
            clearSuggestions()
            clearAvailability()
        }
        view?.run {
            showSearchQuery(null)
            hideSearchHint()
        }
    }

    override fun onUnfollowed() {
        view?.run {
            hideLoading()
            showProgress()
        }
    }

    override fun onGroupHidden(groupId: Long) {
        view?.run {
            hideLoading()
            hideLoadingView()
        }
    }

    override fun onGroupRevealed() {
        view?.run {
            hideLoading()
            showLoadingView()
        }
    }

    // Passing this as the callback makes the interactor report back through onFollowed and
    // onUnfollowed.
    fun onFollowClicked(groupId: Long) {
        view?.let { onFollowClickedInteractor.onFollowClicked(groupId, this, it) }
    }

    fun onHiddenTitleClicked(groupId: Long) {
        view?.let { onHiddenTitleClickedInteractor.checkAccess(groupId, this, it) }
    }

    fun unhideTitle(groupId: Long) {
        onHiddenTitleClickedInteractor.hideGroup(groupId, this)
    }

    // A null view counts as a failed showContent. If content shows and access is not blocked, a
    // top search also gets its action menu. If access is blocked, the user state is shown. A
    // failed showContent without a block does nothing.
    fun onContentClicked(content: ContentItem) {
        val success = view?.showContent(content) ?: false
        if (success && !isSubscriptionExpired()) {
            if (content is TopSearchViewData) {
                showTopSearch(content)
            }
            view?.showPage(content)
        } else if (isSubscriptionExpired()) {
            notifyUserState()
        }
    }

    fun isSubscriptionExpired() = isSubscriptionExpiredInteractor.blockedByNoSubscription()

    fun isTrialMode() = accessMode.isTrial

    // The zip waits for both top searches and rubrics, so a failure of either one fails the whole
    // load and goes to onError, which hides the progress indicator. On success the two-entry list
    // is cached and shown.
    fun loadTopSearches() {
        topSearchDisposable?.dispose()
        view?.setProgressVisible(true)
        val title = resources.getString(StringKey.search_top_searches_title.getTranslationName())
        val params = searchRepository.fetchTopSearches().zipWith(datasRepository.fetchRubrics())
            .map { topSearchItemsFor(title, it) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
        topSearchDisposable = params.subscribeBy(
            onError = { onError(ErrorMapper.map(it)) },
            onSuccess = { showSearchResults(it) }
        )
    }

    // Only top-search items can be shared, and only when the user's document features allow
    // sharing.
    fun shareContent(content: ContentItem) {
        val documentFeatures = userRepository.userFeatures.documentFeatures
        if (content is TopSearchViewData && documentFeatures.documentShare) {
            val id = content.id
            view?.showPublication(content.groupName, content.shareLink)
        }
    }

    // A payment method of "android" shows filters and "ios" does nothing. Any other value,
    // including null, starts web reactivation, which reloads top searches when it completes.
    fun initPlatformFeatures() {
        val platform = getSubscriptionStateInteractor.getSubscriptionInfo().paymentMethod
        if (platform == ANDROID_NAME) {
            view?.showFilters()
        } else if (platform != IOS_NAME) {
            // Subscriptions from neither store are reactivated through the web
            observeWebSubscription()
        }
    }

    // Access levels other than trial and full leave the view unchanged.
    private fun applyAccessMode() {
        when (accessMode) {
            AccessLevel.TRIAL_ACCESS -> showTrialFeatures()
            AccessLevel.FULL_ACCESS -> showFullAccessFeatures()
            else -> {
            }
        }
    }

    // A cached non-empty list is shown without a request; a null or empty one triggers
    // loadTopSearches.
    private fun restoreSuggestions() {
        val items = searchContent
        if (!items.isNullOrEmpty()) {
            view?.showSearchResults(items)
        } else {
            loadTopSearches()
        }
    }

    private fun setMyKioskVisible(isVisible: Boolean) {
        if (isVisible) {
            view?.clearResults()
        } else {
            view?.showSearchBar()
        }
    }

    private fun setDownloadsVisible(isVisible: Boolean) {
        if (isVisible) {
            view?.showTabs()
        } else {
            view?.hideEmptyState()
        }
    }

    private fun showTopSearch(topSearch: TopSearchViewData) {
        view?.runAction(getTopSearchActionMenuParamsInteractor.buildViewData(topSearch))
    }

    // This handler and the two below it choose between two view calls by whether cached top-search
    // results exist.
    private fun showConnectivityError() {
        if (hasSuggestions()) {
            view?.showNoResults()
        } else {
            view?.hideFilters()
        }
    }

    private fun showMaintenance() {
        if (hasSuggestions()) {
            view?.hideKeyboard()
        } else {
            view?.showPageLoading()
        }
    }

    private fun showGenericError() {
        if (hasSuggestions()) {
            view?.showRetry()
        } else {
            view?.showPaywall()
        }
    }

    // After every branch the progress indicator is hidden, whatever the error type.
    override fun onError(error: Error) {
        when (error) {
            is ApiMessageError -> handleApiMessageError(error)
            is ConnectivityError -> showConnectivityError()
            else -> showGenericError()
        }
        view?.setProgressVisible(false)
    }

    // Example: with isInputEmpty false, input "" calls showEmptyState and sets the flag. A second
    // "" then does nothing unless isRestoring forces the redraw.
    private fun updateSearchInputEndIcon(inputIsEmpty: Boolean, isRestoring: Boolean = false) {
        if (inputIsEmpty != isInputEmpty || isRestoring) {
            if (inputIsEmpty) {
                view?.showEmptyState()
            } else {
                view?.showRetryPrompt()
            }
            isInputEmpty = inputIsEmpty
        }
    }

    // Disposing first stops repeated calls from stacking subscriptions. Errors go to
    // handleSearchError, so unlike onError the progress indicator is left as is.
    private fun observeWebSubscription() {
        webSubscriptionDisposable?.dispose()
        webSubscriptionDisposable = reactivateWebSubscriptionInteractor
            .reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { handleSearchError(ErrorMapper.map(it)) },
                onComplete = { loadTopSearches() }
            ).addTo(lifecycle)
    }

    // A canceled non-iOS payment gets a reactivation mode carrying its payment method; every other
    // state gets ErrorMode.
    private fun notifyUserState() {
        val subscriptionInfo = getSubscriptionStateInteractor.getSubscriptionInfo()
        if (subscriptionInfo.isCanceledNonIosPayment) {
            view?.showAccessMode(PaymentReactivationMode(subscriptionInfo.paymentMethod!!))
        } else {
            view?.showAccessMode(ErrorMode)
        }
    }

    // Full access follows the user's feature flags, while trial access forces both to false.
    private fun showFullAccessFeatures() {
        setDownloadsVisible(userFeatures.commonFeatures.downloads)
        setMyKioskVisible(userFeatures.commonFeatures.myKiosk)
    }

    private fun showTrialFeatures() {
        setDownloadsVisible(false)
        setMyKioskVisible(false)
    }

    // Codes are compared with each ErrorCode's value in listed order, and any code not listed
    // falls back to the generic error view.
    private fun handleApiMessageError(error: ApiMessageError) {
        with(error.code) {
            when {
                this == ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> showMaintenance()
                this == ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value ||
                    this == ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> showSubscriptionRequired()
                this == ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.hidePageLoading()
                this == ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value ||
                    this == ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.hideTabs()
                else -> showGenericError()
            }
        }
    }

    private fun handleApiError(error: ApiMessageError) {
        if (error.code == ErrorCode.SERVER_IS_ON_MAINTENANCE.value) {
            view?.hideKeyboard()
        } else {
            view?.showSearchHint()
        }
    }

    // The query and its list are stored together so a later getSuggestions call for the same text
    // can reuse the list.
    private fun showSuggestions(query: Pair<String, List<String>>) {
        viewDataRepository.setSuggestions(query.second)
        suggestionsQuery = query.first
        view?.setProgressVisible(false)
        view?.showSuggestions(query.second, query.first)
    }

    private fun handleSearchError(error: Error) {
        when (error) {
            is ApiMessageError -> view?.showErrorMessage(error.message)
            is ConnectivityError -> showConnectivityError()
            else -> view?.showSearchHint()
        }
    }

    private fun showSubscriptionRequired() {
        with(getSubscriptionStateInteractor.getSubscriptionInfo()) {
            if (isCanceledNonIosPayment) {
                view?.hidePageLoading()
            } else {
                view?.hideSearchBar()
            }
        }
    }

    // doOnNext runs before the debounce, so the end icon and hint update on every distinct
    // keystroke. Only text left unchanged for 600 ms moves on: typing "ab" then "abc" within that
    // time requests "abc" alone. switchMapSingle drops the pending result of an older query when a
    // newer one arrives.
    private fun observeSearchInput() {
        val result = viewDataRepository.searchTextStream
            .distinctUntilChanged()
            .doOnNext { inputText -> onInputChanged(inputText) }
            .debounce(600, TimeUnit.MILLISECONDS)
            .filter { inputText -> nonEmptyQuery(inputText) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .switchMapSingle { query: String -> getSuggestions(query) }
        searchDisposable = result.subscribeBy(
            onError = suggestionsErrorHandler,
            onNext = { pair -> showSuggestions(pair) }
        ).addTo(lifecycle)
    }

    // While viewDataRepository.suggestions is non-null and was stored for this query text, the query gets
    // that stored list, and no request is made.
    private fun getSuggestions(query: String): Single<Pair<String, List<String>>> {
        return viewDataRepository.suggestions
            ?.takeIf { query == suggestionsQuery }
            ?.let { Single.just(query to it) }
            ?: requestSuggestions(query)
    }

    // Progress is shown on each request and hidden by showSuggestions. A failed request becomes an
    // empty list for that query, so the outer stream keeps running instead of terminating.
    private fun requestSuggestions(query: String): Single<Pair<String, List<String>>> {
        view?.setProgressVisible(true)
        return searchRepository.getSearchInfo(query)
            .map { suggestionPairFor(query, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(logSuggestionPair)
            .onErrorReturn { Pair(query, emptyList()) }
    }

    // Inputs shorter than two characters, such as "" or "a", hide the search hint.
    private fun onInputChanged(inputText: String) {
        updateSearchInputEndIcon(inputText.isEmpty())
        if (inputText.length < 2) {
            view?.hideSearchHint()
        }
    }

    // Checks the cached top-search results, not the typed-text suggestions.
    private fun hasSuggestions() = !searchContent.isNullOrEmpty()

    // The height is four thirds of the width, so a scaled size of 300 gives 300 by 400.
    private fun computeImageSize(): Pair<Int, Int> {
        val screenWidthPercent = 0.56f
        val resolvedAssetSize = resources.getScaledDimen(R.dimen.resolved_asset_size, screenWidthPercent)
        val width = resolvedAssetSize
        val height = (resolvedAssetSize * 4 / 3)
        return Pair(width.toInt(), height.toInt())
    }

    // Caching here lets restoreSuggestions and the error handlers see the list later.
    private fun showSearchResults(items: List<ViewData>) {
        searchContent = items
        view?.showSearchResults(items)
        view?.setProgressVisible(false)
    }

    // Marks a new search as well as storing the text, unlike onQueryChanged.
    private fun applyQuery(query: String) {
        viewDataRepository.setSearchText(query)
        viewDataRepository.clearAvailability()
        viewDataRepository.setNewSearch(true)
    }

    // Null or empty stored text counts as no query. isRestoring forces the icon to be redrawn even
    // when isInputEmpty already matches.
    private fun restoreQuery() {
        val activeSearch = viewDataRepository.getSearchText()
        val hasQuery = activeSearch?.isNotEmpty() == true
        view?.showSearchQuery(activeSearch)
        updateSearchInputEndIcon(!hasQuery, true)
    }

    // Always yields two items: the mapped top searches under the given title, then the rubric
    // list.
    private fun topSearchItemsFor(title: String, result: Pair<List<TopSearch>, List<Rubric>>): List<ViewData> =
        listOf(result.first.mapTopSearches(title, imageSize), RubricListViewData.create(result.second, resources))

    // The suggestions are the titles found for the query, each once.
    private fun suggestionPairFor(query: String, searchInfo: SearchInfo): Pair<String, List<String>> =
        Pair(query, searchInfo.items.map { it.title }.distinct())

    private val logSuggestionPair: (Pair<String, List<String>>) -> Unit =
        { Logger.debug("${it.second.size} suggestions for ${it.first}") }

    // Routes input-stream errors through onError, which ends the progress state. An error still
    // terminates the subscription, and this presenter does not restart it.
    private val suggestionsErrorHandler: (Throwable) -> Unit = { onError(ErrorMapper.map(it)) }

    // Empty text never reaches getSuggestions, so clearing the input makes no request.
    private fun nonEmptyQuery(inputText: String) = inputText.isNotEmpty()

    // Compared with equality against paymentMethod, so the values must match exactly, including
    // case.
    companion object {
        private const val ANDROID_NAME = "android"
        private const val IOS_NAME = "ios"
    }
}
