/*
 * Lists the operations a downloads screen exposes beyond BaseView: showing lists and details,
 * controlling edit mode and selection, loading, empty and error states, and dialogs that run a
 * supplied action when the user continues.
 */
package app.documents

import app.base.BaseView
import app.util.AppMode

interface DownloadsView : BaseView {
    fun clearSelection()
    fun exitEditMode()
    fun showStorageFullError()
    fun showDownloads()
    fun setTitle(title: String)
    fun setSelectionEnabled(enable: Boolean)
    fun setFollowVisible(show: Boolean)
    fun showEmptyState()
    fun confirmContinue(continueAction: () -> Unit)
    fun setLoadingVisible(show: Boolean)
    fun showContinueDialog(continueAction: () -> Unit)
    fun showDownloadList(downloads: List<DownloadedDocumentViewData>)
    fun showDownloadDetails(downloadedDocumentViewData: DownloadedDocumentViewData)
    fun showTrialExpiredScreen(mode: AppMode)
}
