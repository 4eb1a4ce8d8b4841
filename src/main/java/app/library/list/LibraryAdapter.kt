/*
 * Shows a RecyclerView list of library entries, section headers and empty-state messages, drawn
 * from one owned list of ListItem values. getItemViewType maps each entry's class to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back and
 * fills it in. Library cells size their cover card from the parent width and span count before the
 * image loads. The add, insert, remove, replace and enable methods change the list and then send
 * the matching RecyclerView notify call, so rows stay in step with the data.
 */
package app.library.list

import app.image.ImageLoader
import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.RecyclerView
import app.library.BookmarksItemViewData
import app.library.FavoritesItemViewData
import app.library.FollowsItemViewData
import app.library.HiddenTitlesItemViewData
import app.library.LibraryItem
import app.list.EmptyItemViewData
import app.list.HeaderItemViewData
import app.list.ListItem
import app.tracking.insertClamped
import app.util.dpToPixels
import app.util.fitSizeToBounds
import app.util.inflateView
import app.util.toGoneVisibility
import com.google.android.material.button.MaterialButton
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.CoverImage
import com.fenrivex.model.common.data.mediumImage

class LibraryAdapter(
    libraries: List<ListItem>,
    private val spanCount: Int,
    private val imageLoader: ImageLoader = AppContainer.instance.imageLoader
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Filled by copying the constructor list, so later changes to the caller's list do not reach
     * the adapter.
     */
    private val items = mutableListOf<ListItem>()
    /**
     * Both listeners stay null until setListeners runs, and until then clicks do nothing.
     */
    private var libraryClickListener: ((LibraryItem) -> Unit)? = null
    private var iconClickListener: ((Int, LibraryItem) -> Unit)? = null

    init {
        items.addAll(libraries)
    }

    override fun getItemViewType(position: Int): Int {
        // Any ListItem other than these three kinds throws, so callers must pass only library,
        // header or empty entries.
        return when (items[position]) {
            is LibraryItem -> ITEM_VIEW_TYPE_LIBRARY
            is HeaderItemViewData -> ITEM_VIEW_TYPE_HEADER
            is EmptyItemViewData -> ITEM_VIEW_TYPE_EMPTY
            else -> throw IllegalArgumentException("Unsupported view item type.")
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_HEADER -> {
                val view = parent.context.inflateView(R.layout.item_header, parent, false)
                HeaderViewHolder(view)
            }

            ITEM_VIEW_TYPE_EMPTY -> {
                val view = parent.context.inflateView(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }

            else -> {
                val view = parent.context.inflateView(R.layout.item_library, parent, false)
                // The parent's measured width and padding are read once, when the holder is
                // created, and reused by every later bind of that holder.
                val width = parent.measuredWidth
                val horizontalPaddings = parent.paddingStart + parent.paddingEnd
                LibraryViewHolder(view, width, horizontalPaddings)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts below hold because each holder was created for the same view type that
        // getItemViewType returns here.
        when (getItemViewType(position)) {
            ITEM_VIEW_TYPE_HEADER -> bindHeaderItem(holder as HeaderViewHolder, position)
            ITEM_VIEW_TYPE_LIBRARY -> bindLibraryItem(holder as LibraryViewHolder, position)
            ITEM_VIEW_TYPE_EMPTY -> bindEmptyItem(holder as EmptyViewHolder, position)
        }
    }

    fun addItems(newItems: List<ListItem>) {
        // Taken before adding: with 5 items and 3 new ones, rows 5 to 7 are reported as inserted.
        val index = items.lastIndex + 1
        items.addAll(newItems)
        notifyItemRangeInserted(index, newItems.size)
    }

    fun insertItem(position: Int, library: LibraryItem) {
        // An out-of-range position is pulled into 0..size, so -1 becomes 0 and size+4 becomes
        // size, and the notify call uses that same index.
        val index = position.coerceIn(0, items.size)
        items.insertClamped(index, library)
        notifyItemInserted(index)
    }

    fun removeItem(id: String) {
        // Looks at library entries only and returns quietly when no id matches.
        val library = items.filterIsInstance<LibraryItem>().find { it.library.id == id } ?: return
        val position = items.indexOf(library)
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun setListeners(onLibraryClicked: ((LibraryItem) -> Unit)?,
                     onLibraryIconClicked: ((Int, LibraryItem) -> Unit)?) {
        this.libraryClickListener = onLibraryClicked
        this.iconClickListener = onLibraryIconClicked
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(newItems: List<ListItem>) {
        this.items.clear()
        this.items.addAll(newItems)
        // Rebinds every row without item animations.
        notifyDataSetChanged()
    }

    fun setItemEnabled(id: String, isEnabled: Boolean) {
        val library = items.filterIsInstance<LibraryItem>().find { it.library.id == id } ?: return
        val position = items.indexOf(library)
        // The entry is swapped for a copy with the new enabled flag, and notifyItemChanged rebinds
        // only that row.
        val updatedItem = library.withEnabled(isEnabled)

        items.removeAt(position)
        items.add(position, updatedItem)
        notifyItemChanged(position)
    }

    private fun bindEmptyItem(holder: EmptyViewHolder, position: Int) {
        val item = items[position] as EmptyItemViewData
        holder.textView.text = item.message
        holder.textView.visibility = (item.message.isBlank()).toGoneVisibility()
    }

    private fun bindHeaderItem(holder: HeaderViewHolder, position: Int) {
        val item = items[position] as HeaderItemViewData
        holder.textView.text = item.text
        holder.textView.visibility = (item.text.isNullOrBlank()).toGoneVisibility()
    }

    private fun bindLibraryItem(holder: LibraryViewHolder, position: Int) {
        val item = items[position] as LibraryItem
        val coverImage = item.library.mediumImage
        // The card is resized only when a medium image exists; otherwise it keeps whatever layout
        // params it had from its last bind.
        if (coverImage != null) { resizeCover(holder, coverImage) }

        holder.coverCard.setOnClickListener { libraryClickListener?.invoke(item) }
        holder.titleText.text = item.title
        holder.iconButton.setIconResource(getLibraryIconRes(item))
        holder.iconButton.isEnabled = item.isEnabled
        holder.iconButton.setOnClickListener {
            // Reads the position at click time, because rows inserted or removed after binding
            // shift it; NO_POSITION means the holder is no longer attached to an item.
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) iconClickListener?.invoke(currentPosition, item)
        }
        // Runs even without a cover, passing a null url together with the placeholder colour.
        loadCoverImage(holder.coverImage, coverImage)
    }

    private fun resizeCover(holder: LibraryViewHolder, coverImage: CoverImage) {
        // The card is first measured at its exact cell size, so the measured width and height read
        // next are the bounds.
        holder.measureItemView()
        val width = holder.coverCard.measuredWidth.toFloat()
        val height = holder.coverCard.measuredHeight.toFloat()
        val imageWidth = coverImage.width.dpToPixels().toFloat()
        val imageHeight = coverImage.height.dpToPixels().toFloat()
        // The cover's own width and height, converted with dpToPixels, are fitted against those
        // bounds, and the result replaces the card's layout params.
        holder.coverCard.layoutParams = holder.coverCard.layoutParams.fitSizeToBounds(
            width,
            height,
            imageWidth,
            imageHeight
        )
    }

    /**
     * Uses integer arithmetic: a 1080 px parent, 40 px padding, spanCount 2 and 10 px margins on
     * each side give 1040 / 2 - 20 = 500 px wide, and 500 × 1.3333334 truncates to 666 px high.
     */
    private fun LibraryViewHolder.measureItemView() {
        // Reduce the width of the parent by the paddings and divide by the amount of items in one row.
        // Take away the margins of the list item.
        val desiredWidth = ((parentWidth - horizontalPaddings) / spanCount) -
                ((itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0) -
                ((itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0)
        val desiredHeight = (desiredWidth * 1.3333334f).toInt()
        coverCard.measure(
            View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY)
        )
    }

    /**
     * This when has no else branch, so a new LibraryItem subtype stops it compiling until
     * the new subtype gets an icon.
     */
    private fun getLibraryIconRes(library: LibraryItem) = when (library) {
        is FollowsItemViewData -> R.drawable.ic_bell_menu_icon
        is FavoritesItemViewData -> R.drawable.ic_heart_menu_icon
        is BookmarksItemViewData -> R.drawable.ic_bookmark_menu_icon
        is HiddenTitlesItemViewData -> R.drawable.ic_eye_off_menu_icon
    }

    /**
     * OneShotPreDrawListener fires once, just before the view's next draw, so the load starts
     * after layout has given the ImageView its size.
     */
    private fun loadCoverImage(imageView: ImageView, coverImage: CoverImage?) {
        OneShotPreDrawListener.add(imageView) {
            imageLoader.loadImage(
                url = coverImage?.url,
                imageView,
                placeholderId = R.color.cover_placeholder
            )
        }
    }

    class HeaderViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(R.id.textView)
    }

    class EmptyViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(R.id.empty_textView)

        init {
            // Centres the empty message for every holder, whatever gravity the layout sets.
            textView.gravity = Gravity.CENTER
        }
    }

    /**
     * parentWidth and horizontalPaddings come from onCreateViewHolder and feed measureItemView.
     */
    class LibraryViewHolder(
        itemView: View,
        val parentWidth: Int,
        val horizontalPaddings: Int
    ) : RecyclerView.ViewHolder(itemView) {
        val coverCard: CardView = itemView.findViewById(R.id.cover_card)
        val coverImage: ImageView = itemView.findViewById(R.id.cover_imageView)
        val titleText: TextView = itemView.findViewById(R.id.title_textView)
        val iconButton: MaterialButton = itemView.findViewById(R.id.icon_button)
    }

    companion object {
        /**
         * Only distinctness matters: getItemViewType and onCreateViewHolder compare against these
         * values, and the numbers mean nothing else.
         */
        const val ITEM_VIEW_TYPE_LIBRARY = 2
        const val ITEM_VIEW_TYPE_HEADER = 1
        const val ITEM_VIEW_TYPE_EMPTY = 3
    }
}
