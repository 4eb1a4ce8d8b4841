package app.documents

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows are the same document when their ids match. When only the download data changed, the row
 * rebinds just its download button.
 */
class DownloadDiffCallback : DiffUtil.ItemCallback<DownloadedDocumentViewData>() {

    override fun areItemsTheSame(oldItem: DownloadedDocumentViewData, newItem: DownloadedDocumentViewData): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: DownloadedDocumentViewData, newItem: DownloadedDocumentViewData): Boolean =
        oldItem == newItem

    override fun getChangePayload(oldItem: DownloadedDocumentViewData, newItem: DownloadedDocumentViewData): Any? =
        if (oldItem.copy(newFileMetaData = newItem.newFileMetaData, state = newItem.state) == newItem) {
            ITEMS_DOWNLOAD_BUTTON_PAYLOAD
        } else {
            null
        }

    private companion object {
        /** The payload DownloadedDocumentsAdapter answers by updating only the download button. */
        const val ITEMS_DOWNLOAD_BUTTON_PAYLOAD = "itemsDownloadButtonPayload"
    }
}
