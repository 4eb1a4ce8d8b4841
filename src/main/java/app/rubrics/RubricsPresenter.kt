/*
 * Loads the category list for a magazines or newspapers screen and hands it to the attached
 * RubricsView. Each attach first reads the cached document lists. A cache error triggers a network
 * load through loadRubrics; an expired cache also shows its stale lists while that load runs. Both
 * paths go through mapItems, which lists the top-level documents or, when rubricId is set, the
 * children or topics of the matching rubric. Fetch errors lead to different view calls depending
 * on error type, server code and whether a cache exists, and a connectivity failure without a
 * cache sets pendingRefresh so the next reconnect retries the load.
 */
package app.rubrics

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import com.fenrivex.AppContainer
import com.fenrivex.model.common.cache.ExpiredDocumentListCacheException
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.MagazineDocumentList
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.model.common.data.RubricsType
import com.fenrivex.model.common.data.getListType
import com.fenrivex.model.common.data.value
import app.connectivity.ConnectivityMonitor
import app.dto.Section
import errors.ErrorMapper
import app.interactor.ConfigLoader
import app.interactor.GetDocumentListsInteractor
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.SubscriptionStatusProvider
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.base.BasePresenter
import app.profile2.CurrentLanguageProvider
import app.magazine.repository.ContentLink
import app.magazine.repository.DocumentListsRepository
import analytics.events.ScreenName
import app.search.viewmodel.SearchViewModel
import app.util.AppResources

open class RubricsPresenter(
    private val rubricsType: RubricsType,
    private val rubricId: Long?,
    private val listsRepository: DocumentListsRepository = AppContainer.instance.listsRepository,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    private val getAccountLanguageInteractor: CurrentLanguageProvider = AppContainer.instance.getAccountLanguageInteractor,
    private val getNewspapersFromNetworkInteractor: GetDocumentListsInteractor = AppContainer.instance.getNewspapersFromNetworkInteractor,
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.instance.getSubscriptionStateInteractor,
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.instance.reactivateWebSubscriptionInteractor,
    private val resources: AppResources = AppContainer.instance.resources,
    analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository, lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<RubricsView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor), ConnectivityMonitor.ConnectivityListener, ScreenTrackable {

    private var rubricsDisposable: Disposable? = null
    /**
     * Disposed before each new reactivation, so only one reactivation request runs at a time.
     */
    private var refreshDisposable: Disposable? = null

    /**
     * Set only when a connectivity error occurs and no cache exists, and cleared at the start of
     * every loadRubrics; onConnectivityChanged reads it to decide whether a reconnect should
     * reload.
     */
    private var pendingRefresh = false
    override val screen: ScreenName = ScreenName.RubricsScreen
    override val handler: ScreenHandler = analytics
    override fun attachView(view: RubricsView) {
        super.attachView(view)
        // The cache is read on every attach, not only the first, so a recreated view is filled
        // again.
        subscribeCategories()
        connectivityChecker.addListener(this)
    }

    override fun detachView() {
        super.detachView()
        // Removing the listener here stops reconnect events from starting loads while no view is
        // attached.
        connectivityChecker.removeListener(this)
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Screen tracking is tied to the first attach rather than to every attach.
        openScreen()
    }

    fun onPlatformResolved() {
        // "android" shows a redirect, "ios" does nothing, and any other payment method starts a
        // reactivation that reloads the list when it completes.
        when (getSubscriptionStateInteractor.getSubscriptionInfo().paymentMethod) {
            "android" -> view?.showAndroidRedirect()
            "ios" -> Unit
            else -> reactivateWebSubscription()
        }
    }

    fun onRubricClicked(rubricData: CategoryItem) {
        // A rubric with children opens another level of this screen, using the item's id as its
        // rubricId; a leaf opens a content link instead.
        if (rubricData.hasChildren) {
            view?.openRubric(rubricsType, rubricData.id, rubricData.title)
        } else {
            view?.openLink(buildLink(rubricData), rubricData.title)
        }
    }

    override fun onConnectivityChanged(connected: Boolean) {
        if (connected && pendingRefresh) {
            loadRubrics()
        }
    }

    fun getAccountLanguage() = getAccountLanguageInteractor.getPreferredLanguage()

    private fun buildLink(item: CategoryItem) =
        if (item.isTopic) {
            ContentLink.create(Section.TOPICS, item.id)
        } else {
            ContentLink.create(rubricsType.getListType(), item.id)
        }

    @Suppress("ReturnCount")
    private fun findRubric(rubrics: List<Rubric>, id: Long): Rubric? {
        rubrics.forEach { rubric ->
            if (rubric.id == id) {
                return rubric
            } else if (rubric.children.isNotEmpty()) {
                findRubric(rubric.children, id)?.let { return it }
            }
        }
        return null
    }

    @Suppress("ReturnCount")
    private fun findRubricInDocument(document: MagazineDocumentList, rubricId: Long, isDarkTheme: Boolean): Rubric? =
        if (document.id == rubricId) {
            Rubric(
                id = document.id,
                name = document.name,
                color = document.backgroundColor.value(isDarkTheme),
                children = emptyList(),
                ancestors = document.rubrics,
                topics = document.topics,
                mainRubric = false
            )
        } else findRubric(document.rubrics, rubricId)

    /**
     * Reads only from the cache; errors on this stream go to handleLoadError.
     */
    private fun loadDocumentLists(rubricsType: RubricsType): Single<List<MagazineDocumentList>> =
        when (rubricsType) {
            RubricsType.MAGAZINES -> listsRepository.cachedMagazines
            RubricsType.NEWSPAPERS -> listsRepository.cachedNewspapers
        }

    private fun loadDocumentListsFromNetwork(rubricsType: RubricsType): Single<List<MagazineDocumentList>> =
        when (rubricsType) {
            RubricsType.MAGAZINES -> listsRepository.getRubricsLists()
            RubricsType.NEWSPAPERS -> getNewspapersFromNetworkInteractor.getDocumentLists()
        }

    /**
     * Returns whether a cache exists for the current rubricsType; the error handlers use this to
     * choose between in-screen error views and retry or full-screen variants.
     */
    private fun isMagazine() =
        when (rubricsType) {
            RubricsType.MAGAZINES -> listsRepository.hasMagazinesCache()
            RubricsType.NEWSPAPERS -> listsRepository.hasNewspapersCache()
        }

    private fun subscribeCategories() {
        // Mapping runs before observeOn, so only delivery to the view is moved to the main thread.
        val categories = loadDocumentLists(rubricsType)
            .map { documentLists -> mapItems(documentLists) }
            .observeOn(AndroidSchedulers.mainThread())
        categories.subscribeBy(
                onError = { error -> handleLoadError(error) },
                onSuccess = { view?.showCategories(it) }
            )
            .addTo(disposables)
    }

    /**
     * Documents with no items are dropped first. Without rubricId, each remaining document becomes
     * one item. With rubricId, the first document containing that id is used: its rubric's
     * children are shown if there are any, otherwise its topics. For example, an id matching a
     * leaf rubric with 3 topics gives 3 topic items, and an id found nowhere gives an empty list.
     */
    private fun mapItems(data: List<MagazineDocumentList>): List<CategoryItem> =
        data
            .filter { it.items.isNotEmpty() }
            .run {
                rubricId
                    ?.let { id ->
                        asSequence().mapNotNull {
                            findRubricInDocument(
                                document = it,
                                rubricId = id,
                                isDarkTheme = resources.isDarkTheme()
                            )
                        }.firstOrNull()?.run {
                            if (children.isNotEmpty()) {
                                children.map(CategorySection::fromRubric)
                            } else {
                                topics.map(CategorySection::fromTopic)
                            }
                        } ?: emptyList()
                    } ?: map(CategorySection::fromDocumentList)
            }

    // Shows expired cached lists, if there are any, and then loads the lists from the network.
    private fun handleLoadError(error: Throwable) {
        if (error is ExpiredDocumentListCacheException) {
            view?.showCategories(mapItems(error.documentLists))
        }
        // Runs for every cache error, so a missing or unreadable cache also falls back to the
        // network.
        loadRubrics()
    }

    fun loadRubrics() {
        view?.setLoading(true)
        // Clearing the flag before the request means a reconnect retries again only if this
        // attempt also ends in a connectivity error with no cache.
        pendingRefresh = false
        val rubrics = loadDocumentListsFromNetwork(rubricsType)
            .map(::mapItems)
            .observeOn(AndroidSchedulers.mainThread())
        rubricsDisposable = rubrics.subscribeBy(
                onError = { error -> handleFetchError(ErrorMapper.map(error)) },
                onSuccess = {
                    view?.setLoading(false)
                    view?.showCategories(it)
                }
            )
            .addTo(disposables)
    }

    /**
     * A null or unrecognised error goes to showGenericError, and loading is turned off in every
     * branch after the error view is chosen.
     */
    private fun handleFetchError(error: Error?) {
        Logger.log(rubricsType.name + " categories  fetch is failed with error: " + error)

        when (error) {
            is ApiMessageError -> handleApiMessageError(error)
            is ConnectivityError -> showConnectivityError()
            else -> showGenericError()
        }

        view?.setLoading(false)
    }

    /**
     * Used only for reactivation failures. Unlike fetch errors, an API message is shown as text
     * and unknown errors use showUnknownError, without the cache-dependent variants.
     */
    private fun showError(error: Error?) {
        when (error) {
            is ApiMessageError -> view?.showErrorMessage(error.message)
            is ConnectivityError -> showConnectivityError()
            else -> view?.showUnknownError()
        }
    }

    private fun reactivateWebSubscription() {
        refreshDisposable?.dispose()
        val reactivation = reactivateWebSubscriptionInteractor
            .reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
        refreshDisposable = reactivation.subscribeBy(
                onError = { error -> showError(ErrorMapper.map(error)) },
                onComplete = { loadRubrics() }
            )
            .addTo(disposables)
    }

    private fun handleApiMessageError(error: ApiMessageError) {
        // Both no-plan and no-active-subscription codes go through the canceled-payment check in
        // showNoSubscription, and both external login codes share one message; any other code is
        // treated as a generic error.
        when {
            error.code == ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> showMaintenanceError()

            error.code == ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value ||
                    error.code == ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> showNoSubscription()

            error.code == ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.showSubscriptionUpsell()

            error.code == ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value
                    || error.code == ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> view?.showExternalLoginError()

            else -> showGenericError()
        }
    }

    private fun showConnectivityError() {
        // With a cache, the in-screen error view is shown. Without one, a retry prompt appears and
        // the next reconnect reloads automatically.
        if (isMagazine()) {
            view?.showConnectivityErrorView()
        } else {
            view?.showRetryConnectivity()
            pendingRefresh = true
        }
    }

    private fun showGenericError() {
        if (isMagazine()) {
            view?.showGenericErrorView()
        } else {
            view?.showRetry()
        }
    }

    private fun showMaintenanceError() {
        if (isMagazine()) {
            view?.showMaintenanceView()
        } else {
            view?.showMaintenanceScreen()
        }
    }

    private fun showNoSubscription() {
        // A canceled subscription not paid through iOS gets the upsell; every other case gets the
        // subscription-required prompt.
        if (getSubscriptionStateInteractor.getSubscriptionInfo().isCanceledNonIosPayment) {
            view?.showSubscriptionUpsell()
        } else {
            view?.showSubscriptionRequired()
        }
    }
}
