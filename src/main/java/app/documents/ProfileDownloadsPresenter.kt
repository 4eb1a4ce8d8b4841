/*
 * Drives a screen that lists each profile's downloaded documents, lets the user select document
 * groups per profile, and deletes the documents of the selected groups. Selections live in
 * groupDownloads, keyed by profile id. The downloads stream merges them into the view data on the
 * main thread. The delete methods take a snapshot of them and query the repository on the IO
 * scheduler. removeDownloadedDocuments, rejectDownloadDelete and confirmDownloadDelete each turn
 * the selection into documents and hand them to a tracker, and only the confirm path deletes them.
 */
package app.documents

import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.connectivity.ConnectivityMonitor
import app.core.AppSyncManager
import app.download2.DocumentListEventTracker
import app.download2.DocumentListRemovalTracker
import app.download2.DocumentListSyncTracker
import app.download2.DownloadsForUserLoader
import app.download2.ExpiredDocumentsCleaner
import app.downloads.DownloadedDocumentDao
import app.interactor.ConfigLoader
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.SubscriptionStatusProvider
import app.interactor.SubscriptionType
import app.lifecycle.LifecycleChecker
import app.base.BasePresenter
import app.error.toError
import app.search.viewmodel.SearchViewModel
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.GroupDownloads
import com.fenrivex.model.common.data.ProfileDownloads
import com.fenrivex.model.common.data.isCachedExternalUserError
import com.fenrivex.model.common.data.isCachedSubscriptionInactiveError
import com.fenrivex.model.common.data.isCachedWebSubscriptionInactiveError
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Each collaborator defaults to the matching AppContainer.instance member and can be replaced
 * through the constructor; the last three are only passed on to BasePresenter.
 */
open class ProfileDownloadsPresenter(
    private val documentsRepository: DownloadedDocumentDao = AppContainer.instance
        .documentsRepository,
    private val removeDocumentInteractor: ExpiredDocumentsCleaner = AppContainer.instance
        .removeDocumentInteractor,
    private val appSyncManager: AppSyncManager = AppContainer.instance.appSyncManager,
    private val getProfileDownloadsInteractor: DownloadsForUserLoader = AppContainer.instance
        .getProfileDownloadsInteractor,
    private val downloadDeletePressInteractor: DocumentListSyncTracker = AppContainer.instance
        .downloadDeletePressInteractor,
    private val downloadDeleteRejectInteractor: DocumentListRemovalTracker = AppContainer
        .instance.downloadDeleteRejectInteractor,
    private val downloadDeleteConfirmInteractor: DocumentListEventTracker = AppContainer
        .instance.downloadDeleteConfirmInteractor,
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer
        .instance.getSubscriptionStateInteractor,
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer
        .instance.reactivateWebSubscriptionInteractor,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    private val analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<ProfileDownloadsView>(
    viewDataRepository,
    lifecycleChecker,
    moveToForegroundInteractor
), ScreenTrackable,
    ConnectivityMonitor.ConnectivityListener {

    // Current downloads stream; loadProfileDownloads disposes it before subscribing again, so only
    // the latest load updates the view.
    private var downloadsSubscription: Disposable? = null
    // Holds the subscription reactivation request started by observeAppConnectivity, disposed
    // before each new request.
    private var getDownloadDeletePressInteractor: Disposable? = null
    // Selected groups per profile id. The lists are changed in place and may hold duplicates,
    // because addGroupDownload appends without checking.
    private val groupDownloads = mutableMapOf<Long, MutableList<GroupDownloads>>()

    override val handler: ScreenHandler
        get() = analytics

    override fun onDestroy() {
        super.onDestroy()
        openScreen()
        appSyncManager.startSynchronization()
    }

    // Creates the profile's list on first use; adding the same group twice stores it twice.
    fun addGroupDownload(profileId: Long, groupDownload: GroupDownloadsViewData) {
        val downloads = groupDownloads[profileId] ?: mutableListOf()
        downloads.add(groupDownload.toGroupDownloads())
        groupDownloads[profileId] = downloads
    }

    // super runs first so view is set before loading; the current connectivity is shown once, then
    // the listener keeps it updated until detachView removes it.
    override fun attachView(view: ProfileDownloadsView) {
        super.attachView(view)
        loadProfileDownloads()
        updateConnectionState(connectivityChecker.isValidated())
        connectivityChecker.addListener(this)
    }

    open fun clearGroupDownloads() {
        groupDownloads.clear()
    }

    fun loadProfileDownloads() {
        // Disposing the previous stream first means repeated calls never leave two subscriptions
        // writing to the view.
        downloadsSubscription?.dispose()
        view?.setLoading(true)
        // This mapping runs after observeOn, so it reads groupDownloads on the main thread, where
        // the selection changes it.
        val profileDownloads = getProfileDownloadsInteractor
            .getProfileDownloads()
            .observeOn(mainThread())
            .map { t: List<ProfileDownloads> -> t.toProfileViewData() }

        // Each emission replaces the shown list; an error ends the stream, so loading again needs
        // a new call.
        downloadsSubscription = profileDownloads
            .subscribeBy(onError = { e: Throwable -> handleDownloadError(e.toError()) },
                         onNext = { t: List<ProfileDownloadsViewData> ->
                             showProfileDownloads(t)
                         })
            .addTo(disposables)
    }

    override fun detachView() {
        super.detachView()
        connectivityChecker.removeListener(this)
    }

    // Needs a validated connection, otherwise only shows the offline state. This method deletes
    // nothing: it turns the selected groups into documents and passes them to trackDocumentsSync
    // on the main thread.
    fun removeDownloadedDocuments() {
        if (!connectivityChecker.isValidated()) {
            view?.showNoConnection()
            return
        }

        view?.showDeleting()
        loadDownloadedDocuments(groupDownloads)
            .observeOn(mainThread())
            .subscribeBy(onError = { e: Throwable -> showErrorMessage(e.toError()) },
                         onSuccess = { documents: List<DownloadedDocument> ->
                             downloadDeletePressInteractor.trackDocumentsSync(documents)
                         })
            .addTo(disposables)
    }

    // Turns the current selection into documents for the removal tracker; the returned Disposable
    // is also held in disposables.
    fun rejectDownloadDelete(): Disposable {
        return loadDownloadedDocuments(groupDownloads)
            .observeOn(mainThread())
            .subscribeBy(onError = { e: Throwable -> showErrorMessage(e.toError()) },
                         onSuccess = { documents: List<DownloadedDocument> ->
                             downloadDeleteRejectInteractor.trackDocumentsRemoved(documents)
                         })
            .addTo(disposables)
    }

    // Tracking and deletion run inside flatMapCompletable, so on the IO thread where the documents
    // were loaded. onDownloadDeleted fires only once deleteDocuments completes, and any error from
    // loading or deleting goes to showErrorMessage.
    fun confirmDownloadDelete(): Disposable {
        return loadDownloadedDocuments(groupDownloads)
            .flatMapCompletable { documents: List<DownloadedDocument> ->
                downloadDeleteConfirmInteractor.trackDocuments(documents)
                // trackDocuments is called before the delete Completable is returned, so the
                // documents are tracked even if deletion later fails.
                removeDocumentInteractor.deleteDocuments(documents)
            }
            .observeOn(mainThread())
            .subscribeBy(onError = { e: Throwable -> showErrorMessage(e.toError()) },
                         onComplete = { view?.onDownloadDeleted() })
            .addTo(disposables)
    }

    override fun onConnectivityChanged(connected: Boolean) {
        updateConnectionState(connected)
    }

    override val screen: ScreenName
        get() = ScreenName.DocumentPublicationGroupDownloadScreen

    fun showDownloadsScreen() {
        if (!connectivityChecker.isValidated()) {
            view?.showNoConnection()
        } else {
            view?.showDownloadScreen()
        }
    }

    // Drops the selections of every profile, not only profileId, before the view shows the groups.
    fun onGroupDownloadsChanged(profileId: Long, groupDownloads: GroupDownloadsViewData) {
        clearGroupDownloads()
        view?.showGroupDownloads(profileId, groupDownloads)
    }

    // Branches on the payment method string: "android" shows a warning, "ios" does nothing, and
    // any other value starts a web subscription reactivation.
    fun showPlatformMessage() {
        when (getSubscriptionStateInteractor.getSubscriptionInfo().paymentMethod) {
            "android" -> view?.showAndroidWarning()
            "ios" -> {}
            else -> observeAppConnectivity()
        }
    }

    // Removes the first equal entry. An unknown profileId ends up stored with an empty list, which
    // collectDownloadIds then queries with no ids.
    fun removeGroupDownload(profileId: Long, groupDownload: GroupDownloadsViewData) {
        val downloads = groupDownloads[profileId] ?: mutableListOf()
        downloads.remove(groupDownload.toGroupDownloads())
        groupDownloads[profileId] = downloads
    }

    // Looks up each profile's selected group ids in the repository and joins the results in map
    // order. For example, {1: [groups 5, 7], 2: [group 9]} makes two calls, (1, [5, 7]) then (2,
    // [9]). The repository calls are synchronous, which is why loadDownloadedDocuments runs this
    // on the IO scheduler.
    private fun collectDownloadIds(groupDownloads: Map<Long, List<GroupDownloads>>): List<DownloadedDocument> {
        val result = mutableListOf<DownloadedDocument>()
        groupDownloads.forEach { (profileId, groupDownloadsById) ->
            val groupDownloadsByIdLocal = groupDownloadsById.map { groupDownload ->
                groupDownload.id
            }
            result.addAll(
                documentsRepository.getDownloadsByGroups(
                    profileId,
                    groupDownloadsByIdLocal
                )
            )
        }
        return result
    }

    // A copy of the map is taken when this method is called. The copy is read when the callable
    // runs on the IO scheduler.
    private fun loadDownloadedDocuments(groupDownloads: Map<Long, List<GroupDownloads>>): Single<List<DownloadedDocument>> {
        // Copies the inner lists too, because addGroupDownload and removeGroupDownload change them
        // in place on the main thread.
        val snapshot = groupDownloads.mapValues { (_, downloads) -> downloads.toList() }
        return Single
            .fromCallable {
                collectDownloadIds(snapshot)
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    // Profiles with no selection entry get an empty group list.
    private fun List<ProfileDownloads>.toProfileViewData(): List<ProfileDownloadsViewData> {
        return map {
            it.toProfileSummary(groupDownloads[it.id] ?: emptyList())
        }
    }

    // Clears loading first. The checks are ordered, so the first matching cached error decides the
    // state, and anything not recognised shows the empty state.
    private fun handleDownloadError(error: Error) {
        view?.setLoading(false)
        when {
            error.isCachedSubscriptionInactiveError() -> view?.showSubscriptionInactive()
            error.isCachedWebSubscriptionInactiveError() -> showSubscriptionState()
            error.isCachedExternalUserError() -> view?.showExternalUserError()
            else -> view?.setEmptyState(true)
        }
    }

    private fun showProfileDownloads(profileDownloads: List<ProfileDownloadsViewData>) {
        view?.apply {
            setLoading(false)
            // An empty result turns the empty state on while the empty list is still passed to the
            // view.
            setEmptyState(profileDownloads.isEmpty())
            showProfileDownloads(profileDownloads)
        }
    }

    private fun showErrorMessage(error: Error) {
        when (error) {
            is ApiMessageError -> view?.showErrorMessage(error.message)
            is ConnectivityError -> view?.showNoConnection()
            else -> view?.showGenericError()
        }
    }

    private fun updateConnectionState(connected: Boolean) {
        view?.showConnectivity(connected)
    }

    // Reached for an inactive web subscription: an ACTIVE subscription type means a renewal
    // prompt, any other type the inactive message.
    private fun showSubscriptionState() {
        val subscriptionInfo = getSubscriptionStateInteractor.getSubscriptionInfo()
        if (subscriptionInfo.type == SubscriptionType.ACTIVE) {
            view?.showSubscriptionRenewal()
        } else {
            view?.showSubscriptionInactive()
        }
    }

    // On success the downloads are reloaded; on failure the error is mapped by showErrorMessage.
    private fun observeAppConnectivity() {
        getDownloadDeletePressInteractor?.dispose()
        getDownloadDeletePressInteractor = reactivateWebSubscriptionInteractor
            .reactivateSubscription()
            .observeOn(mainThread())
            .subscribeBy(
                onError = { e: Throwable -> showErrorMessage(e.toError()) },
                onComplete = { loadProfileDownloads() }
            )
            .addTo(disposables)
    }

}
