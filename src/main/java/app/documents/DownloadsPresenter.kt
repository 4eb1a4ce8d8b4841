/*
 * Drives a downloads screen by observing a group's downloaded documents from the DAO, mapping them
 * to view data flagged with the current selection, and pushing the result to DownloadsView. User
 * actions such as open, select, delete, cancel and download are sent to interactors. The network
 * access status decides whether a download starts at once, waits for a dialog callback, or ends in
 * the empty state. The selectedDocuments set is shared state: the list mapping and the delete and
 * tracking calls all read it. Every Rx subscription made here is added to the disposables
 * container from BasePresenter. attachView registers this presenter as a connectivity listener,
 * and detachView unregisters it.
 */
package app.documents

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.base.BasePresenter
import app.connectivity.ConnectionStatus
import app.connectivity.ConnectivityMonitor
import app.connectivity.SettingsMode
import app.download.DownloadState
import app.download2.DeleteEventTracker
import app.download2.DocumentDeleter
import app.download2.DocumentDownloader
import app.download2.DocumentListEventTracker
import app.download2.DocumentListRemovalTracker
import app.download2.DocumentListSyncTracker
import app.download2.ExpireEventTracker
import app.download2.ExpiredDocumentsCleaner
import app.download2.SingleDocumentEventTracker
import app.downloads.DownloadedDocumentDao
import app.imagecache.ImageStore
import app.interactor.ConfigLoader
import app.interactor.DocumentAccessResolver
import app.interactor.EditionAccessPolicy
import app.lifecycle.LifecycleChecker
import app.search.viewmodel.SearchViewModel
import app.util.ActiveMode
import app.util.AppMode
import app.util.ErrorMode
import app.util.LimitedCPOEditionExpiredMode
import app.util.LimitedEditionExpiredMode
import app.util.LoadingMode
import app.util.ReadyMode
import app.util.RestoredMode
import com.fenrivex.AppContainer
import com.fenrivex.common.InsufficientCacheDirSpaceException
import com.fenrivex.common.MemoryAllocationException
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.isCPO
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isCandylandConfirmEmail
import com.fenrivex.model.common.data.isLimitedEditionBuySubscription
import com.fenrivex.model.common.data.isLimitedEditionExpired
import com.fenrivex.model.common.data.isLimitedEditionReactivate
import com.fenrivex.model.common.data.isLimitedEditionSubcriptionBenefits
import com.fenrivex.model.common.data.mapToDownloadedDocumentViewData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Each dependency defaults to AppContainer.instance, so a caller passes arguments only to replace
 * them. The last three parameters go straight to BasePresenter and are not kept as fields here.
 */
open class DownloadsPresenter(
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val documentsRepository: DownloadedDocumentDao = AppContainer.instance.documentsRepository,
    private val imagesRepository: ImageStore = AppContainer.instance.imagesRepository,
    private val retryDownloadInteractor: DocumentDownloader = AppContainer.instance.retryDownloadInteractor,
    private val cancelDownloadInteractor: DocumentDeleter = AppContainer.instance.cancelDownloadInteractor,
    private val removeDocumentInteractor: ExpiredDocumentsCleaner = AppContainer.instance.removeDocumentInteractor,
    private val downloadCancelPressInteractor: ExpireEventTracker = AppContainer.instance.downloadCancelPressInteractor,
    private val downloadCancelConfirmInteractor: DeleteEventTracker = AppContainer.instance.downloadCancelConfirmInteractor,
    private val downloadCancelRejectInteractor: SingleDocumentEventTracker = AppContainer.instance.downloadCancelRejectInteractor,
    private val downloadDeletePressInteractor: DocumentListSyncTracker = AppContainer.instance.downloadDeletePressInteractor,
    private val downloadDeleteConfirmInteractor: DocumentListEventTracker = AppContainer.instance.downloadDeleteConfirmInteractor,
    private val downloadDeleteRejectInteractor: DocumentListRemovalTracker = AppContainer.instance.downloadDeleteRejectInteractor,
    private val checkNetworkSettingsInteractor: DocumentAccessResolver = AppContainer.instance.checkNetworkSettingsInteractor,
    private val shouldUpdateActionRequiredInteractor: EditionAccessPolicy = AppContainer.instance.shouldUpdateActionRequiredInteractor,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    private val analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<DownloadsView>(
    viewDataRepository,
    lifecycleChecker,
    moveToForegroundInteractor
), ScreenTrackable, ConnectivityMonitor.ConnectivityListener {

    override val screen: ScreenName = ScreenName.DownloadsScreen
    // Returns the injected analytics instance, so screen tracking goes through the same handler
    // the constructor received.
    override val handler: ScreenHandler
        get() = analytics

    // Holds the current list observation so loadDownloads can dispose the previous one before
    // starting another; the same disposable is also in disposables.
    private var downloadSubscription: Disposable? = null
    // removeSelected and the selected flag in loadDownloads compare entries by id only.
    private val selectedDocuments = mutableSetOf<DownloadedDocument>()

    override fun attachView(view: DownloadsView) {
        super.attachView(view)
        // Pushes the current validated state before registering, so the view's selection toggle is
        // correct even if no change event ever arrives.
        updateConnectivity(connectivityChecker.isValidated())
        connectivityChecker.addListener(this)
    }

    override fun onConnectivityChanged(connected: Boolean) {
        updateConnectivity(connected)
    }

    override fun onDestroy() {
        super.onDestroy()
        imagesRepository.cancel()
    }

    override fun detachView() {
        super.detachView()
        connectivityChecker.removeListener(this)
    }

    fun reloadDownloads(profileId: Long, groupId: Long) {
        loadDownloads(profileId, groupId)
    }

    // When offline, only the empty state is shown. Otherwise the view's selection is cleared and
    // the current selectedDocuments are reported; the presenter's own set is left unchanged here.
    fun checkNetworkForDownloads() {
        if (!connectivityChecker.isValidated()) {
            view?.showEmptyState()
        } else {
            view?.clearSelection()
            downloadDeletePressInteractor.trackDocumentsSync(selectedDocuments.toList())
        }
    }

    fun openDownload(download: DownloadedDocumentViewData) {
        val actionRequired = userRepository.getActionRequired()
        // The first matching branch wins. The two Candyland checks apply to any download, while
        // the four limited-edition checks apply only when hasLimitedEdition is true. For example,
        // with isLimitedEditionExpired true but no limited edition, control falls to the else
        // branch and the document opens normally.
        when {
            actionRequired.isCandylandBuySubscription() -> view?.showTrialExpiredScreen(ErrorMode)
            actionRequired.isCandylandConfirmEmail() -> view?.showTrialExpiredScreen(ActiveMode)
            actionRequired.isLimitedEditionBuySubscription()
                    && download.hasLimitedEdition() -> view?.showTrialExpiredScreen(LoadingMode)
            actionRequired.isLimitedEditionSubcriptionBenefits()
                    && download.hasLimitedEdition() -> view?.showTrialExpiredScreen(RestoredMode)
            actionRequired.isLimitedEditionReactivate()
                    && download.hasLimitedEdition() -> view?.showTrialExpiredScreen(ReadyMode)
            actionRequired.isLimitedEditionExpired()
                    && download.hasLimitedEdition() -> openLimitedEdition(download)
            else -> {
                val downloadProgress = download.newFileMetaData.downloadProgress
                // Only a download whose progress is in the Error state goes through the network
                // access check first; any other state shows details directly.
                if (downloadProgress.state is DownloadState.Error) {
                    checkDownloadAccess(download)
                } else {
                    view?.showDownloadDetails(download)
                }
            }
        }
    }

    private fun openLimitedEdition(download: DownloadedDocumentViewData) {
        // A missing limited edition falls back to the non-CPO mode. Only a CPO edition carries its
        // external and tracking URLs into LimitedCPOEditionExpiredMode.
        val mode: AppMode = download.limitedEdition?.let {
            if (it.isCPO) {
                LimitedCPOEditionExpiredMode(
                    it.externalUrl, it.internalTrackingUrl, download.groupName
                )
            } else {
                LimitedEditionExpiredMode(
                    download.groupName
                )
            }
        } ?: LimitedEditionExpiredMode(download.groupName)
        view?.showTrialExpiredScreen(mode)
    }

    fun onDocumentClicked(document: DownloadedDocumentViewData) {}

    fun addSelected(downloadedDocument: DownloadedDocumentViewData) {
        // The view data is converted to DownloadedDocument before it is stored, so the set never
        // holds view data.
        selectedDocuments.add(downloadedDocument.toDownloadedDocument())
    }

    fun removeSelected(downloadedDocument: DownloadedDocumentViewData) {
        // Matching by id means an entry is removed even if the converted instance differs in other
        // fields.
        selectedDocuments.removeAll { it.id == downloadedDocument.toDownloadedDocument().id }
    }

    fun clearSelected() {
        selectedDocuments.clear()
    }

    // Offline shows the empty state; online only sets the title.
    fun openDocument(document: DownloadedDocumentViewData) {
        if (!connectivityChecker.isValidated()) {
            view?.showEmptyState()
        } else {
            view?.setTitle(document.title)
        }
    }

    // setFollowVisible(true) acts as a busy indicator around the single-document removal. Both
    // onComplete and onError hide it, and observeOn keeps those view calls on the main thread.
    fun prepareDownload(document: DownloadedDocumentViewData) {
        view?.setFollowVisible(true)
        val removeDownloadDisposable: Disposable = removeDocumentInteractor
            .deleteDocuments(listOf(document.toDownloadedDocument()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = {
                    view?.setFollowVisible(false)
                },
                onError = {
                    view?.setFollowVisible(false)
                }
            )
        removeDownloadDisposable.addTo(disposables)
    }

    // Only records the cancel press; nothing is deleted here.
    fun pressCancelDownload(document: DownloadedDocumentViewData) {
        downloadCancelPressInteractor.trackExpire(document.toDownloadedDocument())
    }

    // Only records the rejected cancel; the download continues untouched.
    fun rejectCancelDownload(document: DownloadedDocumentViewData) {
        downloadCancelRejectInteractor.trackDocument(document.toDownloadedDocument())
    }

    // The confirmation is tracked before the deletion starts. ignoreElement drops the result and
    // onErrorComplete swallows any failure, so the view never hears about the outcome and no
    // main-thread observer is needed.
    fun cancelDownload(document: DownloadedDocumentViewData) {
        val documentToDelete = document.toDownloadedDocument()
        downloadCancelConfirmInteractor.trackDelete(documentToDelete)
        cancelDownloadInteractor
            .deleteDocument(documentToDelete)
            .ignoreElement()
            .onErrorComplete().subscribe()
            .addTo(disposables)
    }

    fun rejectDeleteSelected() {
        // Reports the current selection without clearing it.
        downloadDeleteRejectInteractor.trackDocumentsRemoved(selectedDocuments.toList())
    }

    fun deleteSelected(profileId: Long, groupId: Long) {
        // The selection is snapshotted into a list, so later add or remove calls do not change
        // what is tracked and deleted. The selection itself is not cleared here.
        val documents = selectedDocuments.toList()
        downloadDeleteConfirmInteractor.trackDocuments(documents)
        // onErrorComplete turns a failed deletion into completion, so exitEditMode runs whether or
        // not the deletion succeeded.
        removeDocumentInteractor.deleteDocuments(documents)
            .onErrorComplete()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = { view?.exitEditMode() }
            )
            .addTo(disposables)
    }

    // Offline shows the empty state; online asks the view to show the downloads.
    fun checkNetworkForRetry() {
        if (!connectivityChecker.isValidated()) {
            view?.showEmptyState()
        } else {
            view?.showDownloads()
        }
    }

    fun retryDownloadPress(document: DownloadedDocumentViewData) {
        val downloadedDocument = document.toDownloadedDocument()
        // The access state is resolved from the document's id and URL in DOWNLOAD mode, and only
        // its status is used.
        val settings = checkNetworkSettingsInteractor.getAccessState(
            downloadedDocument.id,
            downloadedDocument.documentUrl,
            SettingsMode.DOWNLOAD
        ).status

        // For a metered or mobile network the download runs only if the view invokes the passed
        // callback. For example, RESTRICTED_ON_MOBILE_NETWORK calls confirmContinue, and nothing
        // downloads unless the user confirms.
        when (settings) {
            ConnectionStatus.AVAILABLE ->
                downloadDocument(downloadedDocument)

            ConnectionStatus.RESTRICTED_ON_METERED_NETWORK ->
                view?.showContinueDialog {
                    downloadDocument(downloadedDocument)
                }

            ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK ->
                view?.confirmContinue {
                    downloadDocument(downloadedDocument)
                }

            ConnectionStatus.RESTRICTED_NO_CONNECTION ->
                view?.showEmptyState()
        }
    }

    // Applies the same status decision as retryDownloadPress: start the download, ask first, or
    // show the empty state.
    fun onDownloadPressed(document: DownloadedDocumentViewData) {
        val downloadedDocument = document.toDownloadedDocument()
        val settings = checkNetworkSettingsInteractor.getAccessState(
            downloadedDocument.id,
            downloadedDocument.documentUrl,
            SettingsMode.DOWNLOAD
        ).status

        when (settings) {
            ConnectionStatus.AVAILABLE ->
                downloadDocument(downloadedDocument)

            ConnectionStatus.RESTRICTED_ON_METERED_NETWORK ->
                view?.showContinueDialog {
                    downloadDocument(downloadedDocument)
                }

            ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK ->
                view?.confirmContinue {
                    downloadDocument(downloadedDocument)
                }

            ConnectionStatus.RESTRICTED_NO_CONNECTION ->
                view?.showEmptyState()
        }
    }

    override fun onResume() {
        super.onResume()
        // The screen is tracked again on every resume, not only on first display.
        trackScreen()
    }

    // open so that subclasses can change or suppress screen tracking.
    open fun trackScreen() = openScreen()

    override fun onActionRequiredChanged(actionRequired: String?) {
        super.onActionRequiredChanged(actionRequired)
        val oldUserActionRequired = userRepository.getActionRequired()
        // The stored value is overwritten only when the incoming value differs and the policy
        // allows leaving the stored one. For example, with stored "A", incoming "B" and
        // isActionAllowed("A") false, "A" stays. A null incoming value against a non-null stored
        // one counts as different.
        if (oldUserActionRequired != actionRequired
            && shouldUpdateActionRequiredInteractor.isActionAllowed(oldUserActionRequired)
        ) {
            userRepository.setActionRequired(actionRequired)
        }
    }

    private fun updateConnectivity(connected: Boolean) {
        // Selection is enabled only while connected.
        view?.setSelectionEnabled(connected)
    }

    private fun loadDownloads(profileId: Long, groupId: Long) {
        // Disposing first keeps only one observation alive, so repeated reloads never deliver two
        // lists to the view.
        downloadSubscription?.dispose()
        view?.setFollowVisible(true)
        // After observeOn, the mapping runs on the main thread, so selectedDocuments is read there
        // on each emission.
        val disposable = documentsRepository.observeGroupDownloads(
            profileId, groupId
        ).observeOn(AndroidSchedulers.mainThread()).map { downloads ->
            // Documents currently in the selection are mapped as selected
            downloads.map {
                // For example, with selected ids {3} and downloads with ids 3 and 5, document 3
                // maps with isSelected true and document 5 with false.
                val isSelected = selectedDocuments.any { document -> document.id == it.id }
                it.mapToDownloadedDocumentViewData(isSelected)
            }
        }
            .subscribeBy(
                onError = { hideLoadingAndShowEmpty() },
                onNext = { showDownloadList(it) }
            )
        // addTo returns the same disposable, which is kept so the next loadDownloads call can
        // dispose it.
        downloadSubscription = disposable.addTo(disposables)
    }

    private fun hideLoadingAndShowEmpty() {
        // On error the busy indicator is hidden and setLoadingVisible(true) is called, which is
        // the same call showDownloadList makes for an empty list.
        view?.setFollowVisible(false)
        view?.setLoadingVisible(true)
    }

    private fun showDownloadList(downloadedDocumentViewData: List<DownloadedDocumentViewData>) {
        view?.setFollowVisible(false)
        // The argument is true exactly when the list is empty. An empty emission gives true, and
        // three documents give false.
        view?.setLoadingVisible(downloadedDocumentViewData.isEmpty())
        view?.showDownloadList(downloadedDocumentViewData)
    }

    private fun downloadDocument(downloadedDocument: DownloadedDocument) {
        // ignoreElement discards the downloaded value, so only completion or error matters. Just
        // the two storage-related exceptions reach the view as showStorageFullError. Any other
        // error, and success, produce no view call.
        retryDownloadInteractor.downloadDocument(downloadedDocument)
            .ignoreElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { throwable ->
                    if (throwable is InsufficientCacheDirSpaceException
                        || throwable is MemoryAllocationException
                    ) {
                        view?.showStorageFullError()
                    }
                }
            )
            .addTo(disposables)
    }

    // open so that subclasses can override it. It uses the same status decision as
    // onDownloadPressed, but each path ends in showing details instead of starting a download.
    open fun checkDownloadAccess(download: DownloadedDocumentViewData) {
        val networkAccess = checkNetworkSettingsInteractor.getAccessState(
            download.id,
            download.documentUrl,
            SettingsMode.DOWNLOAD
        ).status

        when (networkAccess) {
            ConnectionStatus.AVAILABLE ->
                view?.showDownloadDetails(download)

            ConnectionStatus.RESTRICTED_ON_METERED_NETWORK ->
                view?.showContinueDialog { view?.showDownloadDetails(download) }

            ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK ->
                view?.confirmContinue { view?.showDownloadDetails(download) }

            ConnectionStatus.RESTRICTED_NO_CONNECTION ->
                view?.showEmptyState()
        }
    }
}
