/*
 * Callbacks a view implements to show a document's title and publication group, download start,
 * finish and failure, network warnings, loading state and access mode.
 */
package app.magazine.download

import app.download.DownloadState
import app.util.AppMode
import com.fenrivex.model.common.data.DownloadedDocument

interface DocumentViewDelegate {

  fun showNoConnection()

  fun showPublicationGroupInfo(publicationGroupName: String, profileId: Long, publicationGroupId: Long)

  fun showDocumentTitle(documentId: String, title: String)

  fun onDownloadStarted(documentId: String)

  /**
   * The downloaded document is nullable, so implementers must handle a finish or failure that
   * arrives without one.
   */
  fun onDownloadFinished(id: String, downloadedDocument: DownloadedDocument?)

  fun onDownloadFailed(id: String, downloadedDocument: DownloadedDocument?, error: DownloadState.Error)

  fun showMobileNetworkWarning(continueAction: () -> Unit)

  fun showMeteredNetworkWarning(continueAction: () -> Unit)

  fun setLoading(show: Boolean)

  fun hideLoading()

  fun showAccessMode(mode: AppMode)
}
