/*
 * Reads the stored download state of one document on the io scheduler. The document is looked up
 * by id and URL, and a lookup error becomes an empty value. The state is then taken from the
 * document's file metadata, and it is empty if the document, metadata, progress or state is null.
 */
package app.download2

import app.download.DownloadState
import app.downloads.DownloadedDocumentDao
import app.tracking.Optional
import com.fenrivex.model.common.data.DownloadedDocument
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single

class DocumentProgressLoader(
    private val documentsRepository: DownloadedDocumentDao,
) {

    fun loadProgress(documentId: String, documentUrl: String): Single<Optional<DownloadState>> =
        documentsRepository.observeDocument(documentId, documentUrl)
            .onErrorReturn(::emptyOnError)
            .map(ProgressExtractor)
            .subscribeOn(Schedulers.io())

    /**
     * Because errors turn into an empty Optional, callers cannot tell a failed lookup apart from a
     * document that has no progress.
     */
    private fun emptyOnError(it: Throwable): Optional<DownloadedDocument> {
        return Optional(null)
    }

    private object ProgressExtractor : (Optional<DownloadedDocument>) -> Optional<DownloadState> {

        override fun invoke(optional: Optional<DownloadedDocument>): Optional<DownloadState> {
            return Optional(optional.getValue()?.fileMetaData?.downloadProgress?.state)
        }

    }

}
