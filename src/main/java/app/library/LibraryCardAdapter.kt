/*
 * Shows library cards in a horizontal list, each with a cover, a title and an action icon. Items
 * live in an AsyncListDiffer; submitList, replaceItemAt, setLibraryEnabled and removeLibrary each
 * build a new list from differ.currentList and submit it, and binding always reads from
 * differ.currentList. The click callbacks are fields set by setListeners, and the bound lambdas
 * read those fields when the click happens, so listeners set after binding still take effect.
 * Cover width comes from a tablet dimension or from the screen width, and cover height is 4/3 of
 * that width.
 */
package app.library

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import image.ImageLoader
import tracking.insertClamped
import util.dpToPixels
import util.fitSizeToBounds
import util.isTablet
import com.google.android.material.button.MaterialButton
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.smallImage

class LibraryCardAdapter(private val imageLoader: ImageLoader = AppContainer.instance().loggedInUserInteractor) :
  RecyclerView.Adapter<LibraryCardAdapter.CardViewHolder>() {
  /**
   * Null means a tap on the cover does nothing; the field is read when the click happens, not when
   * the card is bound.
   */
  private var onLibraryClicked: ((LibraryItem) -> Unit)? = null
  private var onLibraryIconClicked: ((itemIndex: Int, libraryItem: LibraryItem) -> Unit)? = null
  /**
   * Diffs run off the main thread, so currentList can still hold the previous list right after a
   * submit; edits made in quick succession may start from that older list.
   */
  private val differ = AsyncListDiffer(this, LibraryItemDiffCallback())

  class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val coverContainer: View = itemView.findViewById(R.id.libraryImageContainer)
    val coverImage: ImageView = itemView.findViewById(R.id.libraryImage)
    val divider: View = itemView.findViewById(R.id.divider)
    val titleView: TextView = itemView.findViewById(R.id.libraryTitle)
    val iconButton: MaterialButton = itemView.findViewById(R.id.libraryIcon)
  }

  fun setListeners(
    onLibraryClicked: ((LibraryItem) -> Unit)?,
    onLibraryIconClicked: ((itemIndex: Int, libraryItem: LibraryItem) -> Unit)?
  ) {
    this.onLibraryClicked = onLibraryClicked
    this.onLibraryIconClicked = onLibraryIconClicked
  }

  /**
   * AsyncListDiffer ignores a submit of the very same list instance it already holds, so callers
   * must pass a new list object.
   */
  fun submitList(newItems: List<LibraryItem>) {
    differ.submitList(newItems)
  }

  override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
    // The item is captured at bind time, so a cover or icon tap reports this item until the holder
    // is bound again.
    val libraryItem = differ.currentList[position]
    holder.coverContainer.setOnClickListener { onLibraryClicked?.invoke(libraryItem) }
    holder.titleView.text = libraryItem.title
    holder.iconButton.setIconResource(libraryItem.getIconResource())
    holder.iconButton.isEnabled = libraryItem.isEnabled
    holder.iconButton.setOnClickListener {
      // The position is read when the click happens, because the bound position can go stale after
      // inserts or removals; NO_POSITION skips the callback.
      val index = holder.bindingAdapterPosition
      if (index != RecyclerView.NO_POSITION) onLibraryIconClicked?.invoke(index, libraryItem)
    }
    // The cover container is sized before the image load starts, so the placeholder fills the
    // final bounds.
    holder.updateCoverLayout(libraryItem)
    imageLoader.load(
      imageUrl = libraryItem.library.smallImage?.url,
      view = holder.coverImage,
      placeholderId = R.color.library_cover_placeholder
    )
  }

  private fun LibraryItem.getIconResource(): Int {
    return when (this) {
      is BookmarksItemViewData -> R.drawable.ic_bookmark
      is FavoritesItemViewData -> R.drawable.ic_star
      is FollowsItemViewData -> R.drawable.ic_bell
      is HiddenTitlesItemViewData -> R.drawable.ic_eye_crossed_off
    }
  }

  private fun CardViewHolder.updateCoverLayout(libraryItem: LibraryItem) {
    val context = itemView.context
    val coverWidth = getCoverWidth(context)
    // For example, on a phone 1080 px wide the cover is 1080 * 0.56 = 604.8 px wide and 604.8 * 4
    // / 3 = 806.4 px tall.
    val coverHeight = coverWidth * 4 / 3

    // A missing small image gives a logical size of 0 by 0 for fitSizeToBounds.
    val imageWidth = libraryItem.library.smallImage?.width ?: 0
    val imageHeight = libraryItem.library.smallImage?.height ?: 0
    val logicalWidthSafe = imageWidth.dpToPixels()
    val logicalHeightSafe = imageHeight.dpToPixels()
    coverContainer.layoutParams =
      coverContainer.layoutParams.fitSizeToBounds(
        widthBounds = coverWidth,
        heightBounds = coverHeight,
        logicalWidth = logicalWidthSafe,
        logicalHeight = logicalHeightSafe
      )

    // The divider is as tall as the cover, truncated to whole pixels, plus the large margin; for
    // example, 806.4 becomes 806 plus the margin.
    val diff =
      itemView.context.resources.getDimensionPixelSize(R.dimen.component_large_margin)
    val params = divider.layoutParams
    params.height = coverHeight.toInt() + diff
    divider.layoutParams = params
  }

  private fun getCoverWidth(context: Context): Float {
    // Tablets use a fixed dimension, and other devices use 56% of the display width in pixels.
    return if (context.isTablet) {
      context.resources.getDimensionPixelSize(R.dimen.library_cover_width_landscape).toFloat()
    } else {
      context.resources.displayMetrics.widthPixels * 0.56f
    }
  }

  override fun getItemCount() = differ.currentList.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_library_card, parent, false) as ViewGroup
    return CardViewHolder(view)
  }

  /**
   * The old item is removed only when the position is a valid index; the new item is always
   * inserted through insertClamped, even when nothing was removed.
   */
  fun replaceItemAt(position: Int, item: LibraryItem) {
    differ.submitList(differ.currentList.toMutableList().apply {
      if (position in indices) removeAt(position)
      insertClamped(position, item)
    })
  }

  /**
   * The first item whose library id matches is replaced. When no item matches, the method returns
   * without submitting anything.
   */
  fun setLibraryEnabled(id: String, isEnabled: Boolean) {
    val currentList = differ.currentList
    val update = currentList.toMutableList()
      .firstOrNull { it.library.id == id }
      ?: return
    // This index is found by equality in the unmodified current list, and that same list is copied
    // for the edit, so the index is valid in the copy.
    val index = currentList.indexOf(update)
    differ.submitList(
      currentList.toMutableList()
        .apply {
          // The item is replaced in place with its withEnabled copy, so the card keeps its
          // position.
          removeAt(index)
          add(index, update.withEnabled(isEnabled))
        }
    )
  }

  /**
   * Only the first item equal to the first id match is removed. When nothing matches, the method
   * returns before submitList is called.
   */
  fun removeLibrary(id: String) {
    differ.submitList(
      differ.currentList.toMutableList()
        .firstOrNull { it.library.id == id }
        ?.let { libraryItem ->
          mutableListOf<LibraryItem>().apply {
            addAll(differ.currentList)
            remove(libraryItem)
          }
        }
        ?: return
    )
  }
}
