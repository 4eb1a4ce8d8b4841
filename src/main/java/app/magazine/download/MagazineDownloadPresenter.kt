/*
 * Drives the download UI for magazine documents by joining the document store, the network-policy
 * check and several download interactors to a DocumentViewDelegate and a GroupCallback. A typical
 * path starts with fetchMagazineDocument: its label either selects an access-mode screen or leads
 * to a network check and a download. The document's live state is followed through
 * observeDocument, which caches each emitted document by id in documents. The public actions
 * openGroup, cancelDownload, removeDocument, rejectCancel and retryDownloadById only act on ids
 * that are already in that cache. Most subscriptions are tied to delegate.lifecycle, and clear()
 * drops the per-id streams and the cache.
 */
package app.magazine.download

import account.remote.UserRepository
import app.connectivity.ConnectionStatus
import app.connectivity.SettingsMode
import app.dto.Labeled
import app.download.DownloadState
import app.download2.DeleteEventTracker
import app.download2.DocumentDeleter
import app.download2.DocumentDownloader
import app.download2.DownloadDocumentInteractor
import app.download2.ExpireEventTracker
import app.download2.ExpiredDocumentsCleaner
import app.download2.SingleDocumentEventTracker
import app.downloads.DownloadedDocumentDao
import errors.ErrorMapper
import app.interactor.AccessModeInteractor
import app.interactor.DocumentAccessResolver
import app.interactor.GetMagazineDocumentFromNetworkInteractor
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers as IoSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers as MainSchedulers
import app.util.ActiveMode
import app.util.ErrorMode
import app.util.LoadingMode
import app.util.ReadyMode
import app.util.RestoredMode
import com.fenrivex.AppContainer
import com.fenrivex.common.InsufficientCacheDirSpaceException
import com.fenrivex.common.MemoryAllocationException
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.documents.DownloadCanceledException
import io.reactivex.disposables.Disposable

/**
 * Every dependency defaults to the AppContainer singleton, so tests can pass their own instances
 * instead.
 */
class MagazineDownloadPresenter(
    private val documentsRepository: DownloadedDocumentDao = AppContainer.instance.documentsRepository,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor,
    private val getMagazineDocumentFromNetworkInteractor: GetMagazineDocumentFromNetworkInteractor = AppContainer.instance.getMagazineDocumentFromNetworkInteractor,
    private val checkNetworkSettingsInteractor: DocumentAccessResolver = AppContainer.instance.checkNetworkSettingsInteractor,
    private val downloadInteractor: DownloadDocumentInteractor = AppContainer.instance.downloadInteractor,
    private val retryDownloadInteractor: DocumentDownloader = AppContainer.instance.retryDownloadInteractor,
    private val downloadCancelPressInteractor: ExpireEventTracker = AppContainer.instance.downloadCancelPressInteractor,
    private val downloadCancelConfirmInteractor: DeleteEventTracker = AppContainer.instance.downloadCancelConfirmInteractor,
    private val cancelDownloadInteractor: DocumentDeleter = AppContainer.instance.cancelDownloadInteractor,
    private val downloadCancelRejectInteractor: SingleDocumentEventTracker = AppContainer.instance.downloadCancelRejectInteractor,
    private val removeDocumentInteractor: ExpiredDocumentsCleaner = AppContainer.instance.removeDocumentInteractor
) {
    /**
     * Holds only the most recent disposable set by startDownload or runRetryQuiet, so clear() can
     * stop that one; runRetry does not set it.
     */
    private var currentSubscription: Disposable? = null
    /**
     * Last known document per id, written only by updateDocument; a null value means the store
     * reported no document for that id.
     */
    private val documents = mutableMapOf<String, DownloadedDocument?>()

    /**
     * One store-state subscription per document id, replaced by observeDocument and emptied by
     * clear().
     */
    private val subscriptions = mutableMapOf<String, Disposable?>()

    private fun showError(
        documentId: String,
        document: DownloadedDocument?,
        error: Throwable,
        view: DocumentViewDelegate
    ) {
        // The error is turned into a state and placed on a copy of the document; when no document
        // is cached, the view gets a null document together with the state.
        DownloadState.ofError(error).let { state ->
            view.onDownloadFailed(documentId, document?.withDownloadState(state), state)
        }
    }

    private fun observeDocument(
        documentId: String,
        delegate: GroupCallback,
        view: DocumentViewDelegate
    ) {
        // Disposes any earlier stream for the same id first, so repeated calls never leave two
        // streams feeding the view for one document.
        subscriptions[documentId]?.dispose()
        subscriptions[documentId] = documentsRepository
            .observeDocumentState(documentId)
            .subscribeOn(IoSchedulers.io())
            .observeOn(MainSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    handleError(
                        documentId,
                        documents[documentId],
                        it,
                        view
                    )
                },
                onNext = {
                    updateDocument(documentId, it.getValue(),view)
                }
            )
            .addTo(delegate.lifecycle)
    }

    /**
     * The check runs on magazine.pdfUrl; on metered or mobile networks the download starts only
     * through the warning's confirm callback.
     */
    private fun checkAccessAndDownload(
        magazine: MagazineDocument,
        delegate: GroupCallback,
        view: DocumentViewDelegate
    ) {
        checkNetworkSettingsInteractor.getAccessState(
            magazine.id,
            magazine.pdfUrl,
            SettingsMode.DOWNLOAD
        ).status.let {
            when (it) {
                ConnectionStatus.RESTRICTED_ON_METERED_NETWORK -> {
                    view.showMeteredNetworkWarning {
                        startDownload(magazine, delegate, view)
                    }
                }
                ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> {
                    view.showMobileNetworkWarning {
                        startDownload(magazine, delegate, view)
                    }
                }
                // Any status not named here, including a null one, ends the flow without telling
                // the view anything.
                ConnectionStatus.RESTRICTED_NO_CONNECTION -> {
                    view.showNoConnection()
                }
                ConnectionStatus.AVAILABLE -> {
                    startDownload(magazine, delegate, view)
                }
                else -> {
                    // nothing to do for other states
                }
            }
        }
    }

    /**
     * Rebuilds the nested immutable chain document, fileMetaData, downloadProgress and changes
     * only the state, leaving progress values and every other field as they were.
     */
    private fun DownloadedDocument.withDownloadState(state: DownloadState): DownloadedDocument {
        val progress = fileMetaData.downloadProgress.copy(state = state)
        val fileMetaInfo = fileMetaData.copy(downloadProgress = progress)
        return copy(fileMetaData = fileMetaInfo)
    }

    private fun startDownload(
        magazine: MagazineDocument,
        delegate: GroupCallback,
        view: DocumentViewDelegate
    ) {
        // Only errors are handled here; progress and completion reach the view through the
        // observeDocument stream, not through this subscription.
        currentSubscription = downloadInteractor.checkStorageAndDownload(magazine)
            .observeOn(MainSchedulers.mainThread())
            .subscribeBy({ handleError(magazine.id, documents[magazine.id], it, view) })
            .addTo(delegate.lifecycle)
    }

    private fun handleResponse(
        response: Labeled<MagazineDocument>,
        delegate: GroupCallback,
        view: DocumentViewDelegate
    ) {
        // Loading is switched off before branching, so every label, including the one that only
        // hands the group to the delegate, ends the spinner.
        view.setLoading(false)
        val label = response.label2
        val magazine = response.value
        // Branches are tested in order and the first match wins; each access-mode label maps to a
        // fixed mode constant.
        when {
            label == ErrorCode.CANDYLAND_CONFIRM_EMAIL.value -> {
                view.showAccessMode(ActiveMode)
            }
            label == ErrorCode.CANDYLAND_BUY_SUBSCRIPTION_ALT.value ||
                    label == ErrorCode.CANDYLAND_BUY_SUBSCRIPTION.value -> {
                view.showAccessMode(ErrorMode)
            }
            label == ErrorCode.LIMITED_EDITION_DOI_MUST_SUBSCRIBE.value -> {
                view.showAccessMode(LoadingMode)
            }
            // This label opens the magazine's group through the delegate and shows no access mode.
            label == ErrorCode.LIMITED_EDITION_PAYING_USER_PERIOD_EXPIRED.value -> {
                delegate.onGroupLoaded(magazine.group)
            }
            label == ErrorCode.LIMITED_EDITION_NON_RENEWING_PLAN_EXPIRED.value -> {
                view.showAccessMode(ReadyMode)
            }
            label == ErrorCode.LIMITED_EDITION_NOT_RENEWING_PLAN.value -> {
                view.showAccessMode(RestoredMode)
            }
            else -> {
                // Any label not listed, including a null one, counts as downloadable and moves on
                // to the network check.
                checkAccessAndDownload(magazine, delegate, view)
            }
        }
    }

    private fun updateDocument(
        documentId: String,
        document: DownloadedDocument?,
        view: DocumentViewDelegate
    ) {
        // The document is cached before the view is told, so later actions such as cancelDownload
        // or openGroup see this latest state.
        documents[documentId] = document
        // A null document means the store holds nothing for the id, and it is reported as finished
        // with no document.
        if (document == null) {
            view.onDownloadFinished(documentId, null)
        } else {
            // Any non-error state, including a null state, is passed to the view as finished;
            // error states are filtered by notifyIfNotCanceled.
            val errorState = document.fileMetaData.downloadProgress.state as? DownloadState.Error
            if (errorState != null) {
                notifyIfNotCanceled(documentId, document, view)
            } else {
                view.onDownloadFinished(documentId, document)
            }
        }
    }

    private fun handleError(
        documentId: String,
        document: DownloadedDocument?,
        error: Throwable,
        view: DocumentViewDelegate
    ) {
        // A memory allocation failure is never shown as an error; it only hides the loading
        // indicator.
        val isMemoryError = error is MemoryAllocationException
        if (!isMemoryError) {
            showError(
                documentId,
                document,
                error,
                view
            )
        }
        // Example: InsufficientCacheDirSpaceException is both shown and hides loading; any other
        // error is shown and leaves loading as it was.
        if (error is InsufficientCacheDirSpaceException || isMemoryError) {
            view.hideLoading()
        }
    }

    // Errors caused by a user cancellation are not reported to the view.
    private fun notifyIfNotCanceled(
        documentId: String,
        document: DownloadedDocument,
        view: DocumentViewDelegate
    ) {
        // A null state or an error caused by DownloadCanceledException produces no call, so a
        // cancel made by the user never surfaces as a failure.
        document.fileMetaData.downloadProgress.state?.let { downloadState ->
            if (downloadState is DownloadState.Error &&
                downloadState.throwable !is DownloadCanceledException
            ) {
                view.onDownloadFinished(documentId, document)
            }
        }
    }

    private fun runRetry(
        document: DownloadedDocument,
        delegate: GroupCallback,
        view: DocumentViewDelegate
    ) {
        // Success values are dropped; this disposable is tied only to delegate.lifecycle, so
        // clear() does not stop it.
        retryDownloadInteractor.downloadDocument(document)
            .observeOn(MainSchedulers.mainThread())
            .subscribeBy({
                // On failure the given document is cached and passed to the view first, and then
                // the error is shown on top of it; reversing the order would let the plain update
                // replace the error.
                updateDocument(document.id, document, view)
                handleError(
                    document.id,
                    document,
                    it,
                    view
                )
            })
            .addTo(delegate.lifecycle)
    }

    /**
     * The error callback is delivered on the main thread. Any success result is dropped, and only
     * failures reach the view.
     */
    private fun runRetryQuiet(
        item: DownloadedDocument,
        delegate: GroupCallback,
        view: DocumentViewDelegate
    ) {
        // Unlike runRetry, the document is neither cached nor passed to the view before the error
        // is handled.
        currentSubscription = retryDownloadInteractor.downloadDocument(item)
            .ignoreElement()
            .observeOn(MainSchedulers.mainThread())
            .subscribeBy({ handleError(item.id, item, it, view) })
            .addTo(delegate.lifecycle)
    }

    /**
     * Store updates are followed only for users outside trial mode whose features allow document
     * download; otherwise nothing is subscribed and the cache stays empty for this id.
     */
    fun observeIfDownloadable(
        documentId: String,
        delegate: GroupCallback,
        viewDelegate: DocumentViewDelegate
    ) {
        val currentMode = getAccessModeInteractor.getAccessMode()
        val userFeatures = userRepository.userFeatures
        // When this check fails, later calls that look up the id in the cache do nothing.
        if (!currentMode.isTrial && userFeatures.documentFeatures.documentDownload) {
            observeDocument(documentId, delegate, viewDelegate)
        }
    }

    /**
     * After this call, every id-based action does nothing until documents are observed again; the
     * subscriptions tied to delegate.lifecycle still depend on that lifecycle.
     */
    fun clear() {
        currentSubscription?.dispose()
        subscriptions.values.forEach {
            it?.dispose()
        }
        subscriptions.clear()
        documents.clear()
    }

    fun onDocumentSelected(documentId: String) {
        // nothing to do here
    }

    fun openGroup(
        documentId: String,
        viewDelegate: DocumentViewDelegate
    ) {
        // Does nothing for ids that are not in the cache.
        documents[documentId]?.let { document ->
            viewDelegate.showPublicationGroupInfo(
                document.groupName,
                document.ownerProfile.id,
                document.groupId
            )
        }
    }

    /**
     * The delete is tracked before it runs, and the tracking happens even if the deletion then
     * fails.
     */
    fun cancelDownload(documentId: String, delegate: GroupCallback) {
        documents[documentId]?.let { document ->
            downloadCancelConfirmInteractor.trackDelete(document)
            // Failures are swallowed by onErrorComplete and nothing calls the view here.
            cancelDownloadInteractor.deleteDocument(document)
                .ignoreElement()
                .onErrorComplete()
                .observeOn(MainSchedulers.mainThread())
                .subscribe()
                .addTo(delegate.lifecycle)
        }
    }

    fun removeDocument(documentId: String, delegate: GroupCallback) {
        // Deletion errors are dropped, and nothing here tells the view about the result.
        documents[documentId]?.let { document ->
            removeDocumentInteractor.deleteDocuments(listOf(document))
                .observeOn(MainSchedulers.mainThread())
                .onErrorComplete()
                .subscribe()
                .addTo(delegate.lifecycle)
        }
    }

    fun dismissDocument(downloadedDocument: DownloadedDocument, viewDelegate: DocumentViewDelegate) {
        // Tracks the expire event, then tells the view that the download has started for this id.
        downloadCancelPressInteractor.trackExpire(downloadedDocument)
        viewDelegate.onDownloadStarted(downloadedDocument.id)
    }

    /**
     * Tracked only when the id is cached; otherwise the call has no effect.
     */
    fun rejectCancel(documentId: String) {
        documents[documentId]?.let { document ->
            downloadCancelRejectInteractor.trackDocument(document)
        }
    }

    fun showDocumentTitle(downloadedDocument: DownloadedDocument, viewDalegate: DocumentViewDelegate) {
        viewDalegate.showDocumentTitle(downloadedDocument.id, downloadedDocument.title)
    }

    fun fetchMagazineDocument(
        magazineId: String,
        delegate: GroupCallback,
        viewDelegate: DocumentViewDelegate
    ): Disposable {
        // The returned disposable is not added to delegate.lifecycle, so the caller owns it and
        // must dispose it.
        return getMagazineDocumentFromNetworkInteractor
            .getMagazineDocument(magazineId)
            .subscribeOn(IoSchedulers.io())
            .observeOn(MainSchedulers.mainThread())
            .subscribeBy({ delegate.onError(ErrorMapper.map(it)) }, {
                handleResponse(it, delegate, viewDelegate)
            })
    }

    /**
     * Works from the cached document and its documentUrl; an id that is not cached ends the call
     * silently.
     */
    fun retryDownloadById(documentId: String, delegate: GroupCallback, viewDelegate: DocumentViewDelegate) {
        documents[documentId]?.let { document ->
            checkNetworkSettingsInteractor.getAccessState(
                document.id,
                document.documentUrl,
                SettingsMode.DOWNLOAD
            ).status.let {
                when (it) {
                    ConnectionStatus.RESTRICTED_ON_METERED_NETWORK -> {
                        viewDelegate.showMeteredNetworkWarning {
                            runRetry(document, delegate, viewDelegate)
                        }
                    }
                    ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> {
                        viewDelegate.showMobileNetworkWarning {
                            runRetry(document, delegate, viewDelegate)
                        }
                    }
                    ConnectionStatus.RESTRICTED_NO_CONNECTION -> {
                        viewDelegate.showNoConnection()
                    }
                    ConnectionStatus.AVAILABLE -> {
                        runRetry(document, delegate, viewDelegate)
                    }
                    else -> {
                        // nothing to do for other states
                    }
                }
            }
        }
    }

    /**
     * Takes the document directly instead of reading the cache, and retries quietly, so only
     * failures reach the view.
     */
    fun checkAccessAndRetry(
        downloadedDocument: DownloadedDocument,
        delegate: GroupCallback,
        viewDelegate: DocumentViewDelegate
    ) {
        checkNetworkSettingsInteractor.getAccessState(
            downloadedDocument.id,
            downloadedDocument.documentUrl,
            SettingsMode.DOWNLOAD
        ).status.let {
            when (it) {
                ConnectionStatus.RESTRICTED_ON_METERED_NETWORK -> {
                    viewDelegate.showMeteredNetworkWarning {
                        runRetryQuiet(downloadedDocument, delegate, viewDelegate)
                    }
                }
                ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK -> {
                    viewDelegate.showMobileNetworkWarning {
                        runRetryQuiet(downloadedDocument, delegate, viewDelegate)
                    }
                }
                ConnectionStatus.RESTRICTED_NO_CONNECTION -> {
                    viewDelegate.showNoConnection()
                }
                ConnectionStatus.AVAILABLE -> {
                    runRetryQuiet(downloadedDocument, delegate, viewDelegate)
                }
                else -> {
                    // nothing to do for other states
                }
            }
        }
    }
}
