/*
 * Shows downloaded documents in a RecyclerView, with each row holding a cover, title, size, page
 * count and a download button that reflects the document's download progress. submitItems passes
 * lists to an AsyncListDiffer, and every bind and count reads differ.currentList. An editing flag
 * swaps each row's button for a checkbox, and setEditing refreshes only that part through a
 * payload. Row, button and selection-container clicks go to the callbacks given to setCallbacks,
 * and selectedDocument records the last document tapped.
 */
package app.documents

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadState
import app.image.ImageLoader
import app.logging.Logger
import app.strings.StringKey
import app.strings.getTranslationName
import app.tracking.toMegabytes
import app.util.AppResources
import app.util.isTablet
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.model.common.data.FileMetaData
import com.fenrivex.model.documents.DownloadCanceledException
import com.fenrivex.presentation.common.views.loadingButton.DownloadState as LoadingButtonState
import com.fenrivex.presentation.common.views.loadingButton.LoadingImageButton

class DownloadedDocumentsAdapter(
    private val imageLoader: ImageLoader = AppContainer.instance.imageLoader,
    private val resources: AppResources = AppContainer.instance.resources
) : RecyclerView.Adapter<DownloadedDocumentsAdapter.ViewHolder>() {
    private var onItemClick: ((DownloadedDocumentViewData) -> Unit)? = null
    private var onDownloading: ((DownloadedDocumentViewData) -> Unit)? = null
    private var onError: ((DownloadedDocumentViewData) -> Unit)? = null
    private var onExpired: ((DownloadedDocumentViewData) -> Unit)? = null
    private var onSuccess: ((DownloadedDocumentViewData) -> Unit)? = null
    /**
     * Receives the new checked state, the document and selectedCount after it has been adjusted.
     */
    private var onSelectorClick: ((Boolean, DownloadedDocumentViewData, Int) -> Unit)? = null
    private var editing: Boolean = false
    /**
     * Set by a row click or a button dispatch before the callback runs, so a callback can read it
     * back.
     */
    var selectedDocument: DownloadedDocumentViewData? = null
        private set
    /**
     * Changed only by the checkbox listener, up by one on check and down by one on uncheck.
     */
    private var selectedCount = 0

    /**
     * Works out list changes off the main thread; currentList is the snapshot that positions index
     * into.
     */
    private val differ = AsyncListDiffer(this, DownloadDiffCallback())

    /**
     * Replaces all six callbacks at once, so any argument left out resets that callback to null.
     */
    fun setCallbacks(
        onItemClick: ((DownloadedDocumentViewData) -> Unit)? = null,
        onDownloading: ((DownloadedDocumentViewData) -> Unit)? = null,
        onError: ((DownloadedDocumentViewData) -> Unit)? = null,
        onExpired: ((DownloadedDocumentViewData) -> Unit)? = null,
        onSuccess: ((DownloadedDocumentViewData) -> Unit)? = null,
        onSelectorClick: ((Boolean, DownloadedDocumentViewData, Int) -> Unit)? = null
    ) {
        this.onItemClick = onItemClick
        this.onDownloading = onDownloading
        this.onError = onError
        this.onExpired = onExpired
        this.onSuccess = onSuccess
        this.onSelectorClick = onSelectorClick
    }

    fun isEditing(): Boolean {
        return editing
    }

    fun setEditing(editing: Boolean) {
        this.editing = editing
        // The payload makes the three-argument onBindViewHolder call only updateSelectionMode
        // rather than rebinding whole rows.
        notifyItemRangeChanged(0, differ.currentList.size, ITEMS_EDITING_PAYLOAD)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val root = layoutInflater.inflate(R.layout.item_downloaded_document, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val downloadedDocument = differ.currentList[position]
        // Tablets show the bare page count, and other devices wrap it in the pages template.
        val isTablet: Boolean = holder.itemView.context.isTablet()

        imageLoader.loadImage(
            downloadedDocument.cover,
            holder.thumbnailView,
            R.drawable.placeholder
        )
        holder.titleView.text = downloadedDocument.title

        // The byte size goes through toMegabytes and fills the filesize template.
        holder.sizeView.text = resources.getFormattedString(
            getTranslationName(StringKey.downloads_filesize_template),
            downloadedDocument.fileSize.toMegabytes()
        )

        if (isTablet) {
            holder.pagesView.text = downloadedDocument.pages.toString()
        } else {
            holder.pagesView.text = resources.getFormattedString(
                getTranslationName(StringKey.downloads_pages_template),
                downloadedDocument.pages
            )
        }

        bindDocumentClick(holder, downloadedDocument)
        bindButtonClick(holder.downloadButton, downloadedDocument)
        updateDownloadButton(holder.downloadButton, downloadedDocument)
        // The listener is detached while updateSelectionMode sets isChecked and attached after it,
        // so binding a row does not adjust selectedCount.
        holder.checkBox.setOnCheckedChangeListener(null)

        // findViewById may return null here, and only layouts that have the container get its
        // click handling.
        if (holder.selectionContainer != null) {
            bindItemClick(
                holder.selectionContainer,
                holder.checkBox,
                holder.downloadButton,
                downloadedDocument
            )
        }
        updateSelectionMode(holder, downloadedDocument)
        bindCheckChanged(holder.checkBox, downloadedDocument)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        // The editing payload is checked first, so if both payloads arrive only the selection mode
        // is refreshed. An empty payload list falls through to a full bind.
        if (payloads.contains(ITEMS_EDITING_PAYLOAD)) {
            val document = differ.currentList[position]
            // In this path the checkbox listener from the last full bind is still attached.
            // Leaving edit mode on a checked row therefore fires it: isSelected becomes false,
            // selectedCount drops by one and onSelectorClick runs.
            updateSelectionMode(holder, document)
        } else if (payloads.contains(ITEMS_DOWNLOAD_BUTTON_PAYLOAD)) {
            val document = differ.currentList[position]
            updateDownloadButton(holder.downloadButton, document)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * The diff runs asynchronously, so the rows keep showing the previous list until it completes.
     */
    fun submitItems(items: MutableList<DownloadedDocumentViewData>) {
        differ.submitList(items)
    }

    private fun updateDownloadButton(
        downloadButton: LoadingImageButton,
        downloadedDocument: DownloadedDocumentViewData
    ) {
        // Only ACTIVE documents show live progress, and every other state shows the expired look.
        when (downloadedDocument.state) {
            DownloadedDocumentState.ACTIVE ->
                updateButtonState(downloadButton, downloadedDocument.newFileMetaData)
            else -> downloadButton.showExpired()
        }
    }

    private fun updateSelectionMode(
        holder: ViewHolder,
        document: DownloadedDocumentViewData
    ) {
        if (editing) {
            holder.downloadButton.visibility = GONE
            holder.checkBox.visibility = VISIBLE
            // The checkbox state comes from the item's isSelected, which the check listener
            // writes, so a selection survives when a row is rebound.
            holder.checkBox.isChecked = document.isSelected
        } else {
            holder.downloadButton.visibility = VISIBLE
            holder.checkBox.visibility = GONE
            holder.checkBox.isChecked = false
        }
    }

    private fun bindItemClick(
        selectionContainer: FrameLayout,
        checkBox: AppCompatCheckBox,
        downloadButton: LoadingImageButton,
        downloadedDocument: DownloadedDocumentViewData
    ) {
        selectionContainer.setOnClickListener {
            // A visible checkbox means edit mode, so toggling it fires the check listener.
            // Otherwise the container acts like a tap on the download button.
            if (checkBox.visibility == VISIBLE) {
                checkBox.isChecked = !checkBox.isChecked
            } else {
                dispatchButtonClick(downloadedDocument, downloadButton)
            }
        }
    }

    private fun bindDocumentClick(
        holder: ViewHolder,
        downloadedDocument: DownloadedDocumentViewData
    ) {
        holder.itemView.setOnClickListener {
            selectedDocument = downloadedDocument
            // Any state other than ACTIVE sends the tap to onExpired instead of onItemClick.
            if (downloadedDocument.state == DownloadedDocumentState.ACTIVE) {
                onItemClick?.invoke(downloadedDocument)
            } else {
                onExpired?.invoke(downloadedDocument)
            }
        }
    }

    private fun bindCheckChanged(
        checkBox: AppCompatCheckBox,
        downloadedDocument: DownloadedDocumentViewData
    ) {
        // The selection is stored on the view data object itself, not only in the view.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                downloadedDocument.isSelected = true
                selectedCount++
            } else {
                downloadedDocument.isSelected = false
                selectedCount--
            }
            onSelectorClick?.invoke(isChecked, downloadedDocument, selectedCount)
        }
    }

    private fun bindButtonClick(
        imageButton: LoadingImageButton,
        downloadedDocument: DownloadedDocumentViewData
    ) {
        imageButton.setOnClickListener { v ->
            if (v is LoadingImageButton) {
                dispatchButtonClick(downloadedDocument, v)
            }
        }
    }

    private fun dispatchButtonClick(
        downloadedDocument: DownloadedDocumentViewData,
        imageButton: LoadingImageButton
    ) {
        selectedDocument = downloadedDocument
        // The branch follows the button's displayed state, not the document's data. DOWNLOAD and
        // DOWNLOADED both go to onSuccess, and any other state only records selectedDocument.
        when (imageButton.state) {
            LoadingButtonState.DOWNLOADING -> onDownloading?.invoke(downloadedDocument)
            LoadingButtonState.ERROR -> onError?.invoke(downloadedDocument)
            LoadingButtonState.EXPIRED -> onExpired?.invoke(downloadedDocument)
            LoadingButtonState.DOWNLOAD, LoadingButtonState.DOWNLOADED -> onSuccess?.invoke(
                downloadedDocument
            )
            else -> {}
        }
    }

    private fun updateButtonState(imageButton: LoadingImageButton, fileMetaData: FileMetaData) {
        // Initial shows a spinner, Idle shows numeric progress, Completed shows done, and Error
        // shows failure unless the download was cancelled.
        when (val state = fileMetaData.downloadProgress.state) {
            is DownloadState.Initial -> imageButton.showDownloading()
            is DownloadState.Error -> onDownloadFailed(imageButton, state.throwable)
            is DownloadState.Completed -> onDownloadFinished(imageButton)
            is DownloadState.Idle -> {
                Logger.log(fileMetaData.downloadProgress.toString())
                imageButton.showProgress(fileMetaData.downloadProgress.progress.toFloat())
            }
            else -> {}
        }
    }

    private fun onDownloadFailed(imageButton: LoadingImageButton, throwable: Throwable) {
        // A cancellation leaves the button in whatever state it was already showing.
        if (throwable !is DownloadCanceledException) {
            Logger.log("File download error.")
            imageButton.showError()
        }
    }

    private fun onDownloadFinished(imageButton: LoadingImageButton) {
        Logger.log("File downloaded.")
        imageButton.showDownloaded()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: AppCompatTextView = itemView.requireViewById(R.id.downloaded_document_title)
        val sizeView: AppCompatTextView = itemView.requireViewById(R.id.downloaded_document_size)
        val pagesView: AppCompatTextView = itemView.requireViewById(R.id.downloaded_document_pages)
        val thumbnailView: AppCompatImageView = itemView.requireViewById(R.id.downloaded_document_thumbnail)
        val downloadButton: LoadingImageButton = itemView.requireViewById(R.id.downloaded_document_load_button)
        val checkBox: AppCompatCheckBox = itemView.requireViewById(R.id.downloaded_document_check)
        /**
         * Unlike the other views, which requireViewById makes mandatory, this one may be absent
         * and then stays null.
         */
        val selectionContainer: FrameLayout? = itemView.findViewById(R.id.downloaded_document_selection_container)
    }

    companion object {
        /**
         * A rebind with this payload refreshes only the download button.
         */
        private const val ITEMS_DOWNLOAD_BUTTON_PAYLOAD = "itemsDownloadButtonPayload"
        private const val ITEMS_EDITING_PAYLOAD = "itemsEditingPayload"
    }
}
