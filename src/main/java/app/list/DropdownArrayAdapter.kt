/*
 * Renders a dropdown of toggle, button and download rows through an ArrayAdapter. getView inflates
 * a layout for each view type, keeps a Holder in the view's tag and rebinds it on reuse. The bind
 * functions dispatch on the sealed item type and send every click to onItemClickListener. Count,
 * view type and binding all read the private items copy, which removeItem, updateItem and
 * replaceItems edit. Download rows take their text and progress indicator from the document's
 * download state.
 */
package app.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import app.download.DownloadState
import app.logging.Logger
import app.util.AppResources
import app.util.getDrawableCompat
import app.util.toGoneVisibility
import com.google.android.material.button.MaterialButton
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.presentation.common.views.loadingButton.LoadingImageButton

/**
 * Array adapter based on [DropdownItem] hierarchy.
 */
class DropdownArrayAdapter(
  context: Context,
  objects: List<DropdownItem>,
  private val appResources: AppResources = AppContainer.instance.resources
) : ArrayAdapter<DropdownItem>(context, 0, objects) {
  /**
   * Separate mutable copy of the rows; getCount, getItemViewType and binding read this list, not
   * the base adapter's storage.
   */
  private val items = objects.toMutableList()
  var onItemClickListener: ((DropdownItem) -> Unit)? = null

  /**
   * View types run from 1 to 3, so a count of 4 keeps every returned type below the count, as the
   * base adapter requires.
   */
  override fun getViewTypeCount(): Int = TYPE_DOWNLOAD + 1

  override fun getItemViewType(position: Int): Int = when (items[position]) {
    is ToggleItem -> TYPE_TOGGLE
    is ButtonItem -> TYPE_BUTTON
    is DownloadItem -> TYPE_DOWNLOAD
  }

  /**
   * A recycled convertView already carries its Holder in the tag, set by createHolder, so only new
   * views are inflated and have their child views looked up.
   */
  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val holder: Holder
    if (convertView == null) {
      val viewType = getItemViewType(position)
      @LayoutRes val layoutId = getLayoutResId(viewType)
      val item = LayoutInflater.from(context).inflate(layoutId, parent, false)
      holder = createHolder(viewType, item)
    } else {
      holder = convertView.tag as Holder
    }

    bindViewHolder(holder, position)

    return holder.itemView
  }

  /**
   * Toggle and button rows share ButtonHolder and the item_toggle layout; only download rows get
   * DownloadHolder. Storing the holder in the tag is what lets getView reuse it later.
   */
  private fun createHolder(viewType: Int, item: View): Holder =
    if (viewType == TYPE_DOWNLOAD) {
      Holder.DownloadHolder(item)
    } else {
      Holder.ButtonHolder(item)
    }.apply {
      item.tag = this
    }

  /**
   * Finds the row by id and drops it from items; any exception raised here is logged instead of
   * thrown.
   */
  fun removeItem(itemId: Int) {
    try {
      val item = items.find { itemId == it.id }
      if (item != null) items.remove(item)
      remove(item)
    } catch (e: Exception) {
      Logger.log("Can't remove item from dropdown array: exception = ${e.localizedMessage}")
    }
  }

  /**
   * Puts newItem at the position of the row with the same id. With no match, find gives null,
   * indexOf(null) gives -1 and only the refresh happens.
   */
  fun updateItem(newItem: DropdownItem) {
    val index = items.indexOf(items.find { newItem.id == it.id })
    if (index != -1) items[index] = newItem
    notifyDataSetChanged()
  }

  /**
   * Resets both the base adapter's list and items to newItems, then refreshes once.
   */
  fun replaceItems(newItems: List<DropdownItem>) {
    clear()
    addAll(newItems)

    items.clear()
    items.addAll(newItems)

    notifyDataSetChanged()
  }

  override fun getCount(): Int = items.size

  private fun bindViewHolder(holder: Holder, position: Int) {
    when (val item = items[position]) {
      is ToggleItem -> bindToggleItem(holder as Holder.ButtonHolder, item)
      is ButtonItem -> bindButtonItem(holder as Holder.ButtonHolder, item)
      is DownloadItem -> bindDownloadItem(holder as Holder.DownloadHolder, item)
    }

    // The container's visibility comes from toGoneVisibility on whether this is the last row, so
    // the final position is treated differently from every other row.
    holder.container.visibility = (position == items.lastIndex).toGoneVisibility()
  }

  private fun bindToggleItem(holder: Holder.ButtonHolder, item: ToggleItem) {
    bindToggleText(item, holder)
    holder.button.isChecked = item.isChecked
    holder.button.isEnabled = item.isEnabled
    updateTextColor(holder, item)
    // The item is changed in place. In trial mode isChecked is not flipped, but the text is
    // rebound and the listener is still called with the unchanged item.
    holder.button.setOnClickListener {
      if (!item.isTrialMode) {
        item.isChecked = !item.isChecked
      }
      bindToggleText(item, holder)
      onItemClickListener?.invoke(item)
    }
    item.icon?.let { holder.button.icon = holder.itemView.context.getDrawableCompat(it) }
  }

  private fun bindButtonItem(holder: Holder.ButtonHolder, item: ButtonItem) {
    holder.button.setTextColor(ContextCompat.getColor(context, R.color.white))
    holder.button.text = appResources.getString(item.text)
    holder.button.isActivated = item.isActive
    holder.button.setOnClickListener { onItemClickListener?.invoke(item) }
    item.icon?.let { holder.button.icon = holder.itemView.context.getDrawableCompat(it) }
  }

  private fun bindDownloadItem(holder: Holder.DownloadHolder, item: DownloadItem) {
    holder.button.setTextColor(ContextCompat.getColor(context, R.color.white))
    holder.button.isActivated = item.isActive
    holder.progressButton.isActivated = item.isActive

    bindDownloadState(holder, item)
    holder.button.setOnClickListener { onItemClickListener?.invoke(item) }
  }

  /**
   * Only toggle rows call this. "Enabled" here means isItemEnabled, which for a toggle is
   * not-trial-mode rather than isEnabled; disabled rows get the gray color state list.
   */
  private fun updateTextColor(
    holder: Holder,
    item: DropdownItem
  ) {
    if (!isItemEnabled(item)) {
      holder.button.setTextColor(ContextCompat.getColorStateList(context, R.color.gray))
    } else {
      holder.button.setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
    }
  }

  private fun isItemEnabled(item: DropdownItem): Boolean = when (item) {
    is DownloadItem -> item.isActive
    is ToggleItem -> !item.isTrialMode
    is ButtonItem -> item.isActive
  }

  /**
   * Branches are tried in order and the first match wins. For example, an error with no document
   * fails the first branch, skips the metadata checks and lands in the error branch. A document in
   * the Completed state with no error shows completedText. An Error state on an EXPIRED document
   * is caught before the general error branch. If no branch matches, nothing is set.
   */
  private fun bindDownloadState(holder: Holder.DownloadHolder, item: DownloadItem) {
    val document = item.downloadedDocument
    val error = item.error
    val downloadMetaData = document?.fileMetaData?.downloadProgress
    when {
      document == null && error == null -> {
        holder.button.text = appResources.getString(item.downloadText)
        holder.progressButton.showDownload()
      }
      downloadMetaData?.state is DownloadState.Initial -> {
        holder.button.text = appResources.getString(item.downloadingText)
        holder.progressButton.showDownloading()
      }
      downloadMetaData?.state is DownloadState.Idle -> {
        holder.button.text = appResources.getString(item.downloadingText)
        holder.progressButton.showProgress(downloadMetaData.progress.toFloat())
      }
      downloadMetaData?.state is DownloadState.Error &&
          document?.state == DownloadedDocumentState.EXPIRED -> {
        holder.button.text = appResources.getString(item.errorText)
        holder.progressButton.showExpired()
      }
      error != null || (downloadMetaData?.state is DownloadState.Error &&
          document?.state != DownloadedDocumentState.EXPIRED) -> {
        holder.button.text = appResources.getString(item.errorText)
        holder.progressButton.showError()
      }
      downloadMetaData?.state is DownloadState.Completed -> {
        holder.button.text = appResources.getString(item.completedText)
        holder.progressButton.showDownloaded()
      }
    }
  }

  private fun bindToggleText(item: ToggleItem, holder: Holder.ButtonHolder) {
    if (item.isChecked) {
      holder.button.text = appResources.getString(item.textChecked)
    } else {
      holder.button.text = appResources.getString(item.textUnchecked)
    }
  }

  private fun getLayoutResId(viewType: Int) = when (viewType) {
    TYPE_DOWNLOAD -> R.layout.item_toggle_download
    else -> R.layout.item_toggle
  }

  /**
   * View holder kept in the tag of the item view.
   */
  sealed class Holder(val itemView: View) {
    /**
     * Both holder kinds expose button and container, so bindViewHolder can set container
     * visibility without knowing the subtype.
     */
    abstract val button: MaterialButton
    abstract val container: View

    class ButtonHolder(itemView: View) : Holder(itemView) {
      /**
       * requireViewById throws when the holder is created if the inflated layout lacks the id, so
       * each layout must contain these views.
       */
      override val button: MaterialButton = itemView.requireViewById(R.id.button)
      override val container: View = itemView.requireViewById(R.id.container)
    }

    class DownloadHolder(itemView: View) : Holder(itemView) {
      override val button: MaterialButton = itemView.requireViewById(R.id.downloadButton)
      val progressButton: LoadingImageButton = itemView.requireViewById(R.id.progressButton)
      override val container: View = itemView.requireViewById(R.id.container)
    }
  }

  /**
   * getViewTypeCount derives the count from the largest of these values.
   */
  companion object {
    private const val TYPE_TOGGLE = 1
    private const val TYPE_BUTTON = 2
    private const val TYPE_DOWNLOAD = 3
  }
}
