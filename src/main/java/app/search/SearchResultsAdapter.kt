/*
 * Shows search results in a RecyclerView, picking a publication or pages row layout per item and
 * filling in the title, highlighted description and cover. The adapter owns a mutable copy of the
 * list it is given. setItems replaces that copy and appendItems extends it. Row taps and action
 * taps both go to the one listener set by setOnItemClickListener. A cover with a medium image also
 * gets a one-shot pre-draw task that resizes the action view once the row has been measured.
 */
package app.search

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.util.dpToPixels
import app.util.fitSizeToBounds
import app.util.setupBoldColoredClickableSpan
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.CoverImage

class SearchResultsAdapter(searchItems: List<SearchResultItem>,
                           private val imageLoader: ImageLoader = AppContainer.instance.imageLoader):RecyclerView.Adapter<SearchResultsAdapter.SearchResultViewHolder>() {
    /**
     * A copy, so later changes arrive only through setItems and appendItems, not through the
     * caller's list.
     */
    private val searchItems = searchItems.toMutableList()
    private var onItemClicked:((SearchResultItem)->Unit)? = null

    fun setOnItemClickListener(onItemClicked: ((SearchResultItem) -> Unit)?) {
        this.onItemClicked = onItemClicked
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        // TYPE_PUBLICATION gets the publication layout; any other type falls back to the pages
        // layout.
        val layoutRes = when(viewType){
            TYPE_PUBLICATION -> R.layout.item_search_publication
            else -> R.layout.item_search_pages
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false) as ViewGroup
        return SearchResultViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return when(searchItems[position]){
            is SearchPublicationItemViewData -> TYPE_PUBLICATION
            else -> TYPE_PAGES
        }
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        val item = searchItems[position]
        // Listeners are set on every bind because holders are recycled; each closure captures the
        // item at this position.
        holder.itemView.setOnClickListener {onItemClick(item, it) }
        holder.actionView.setOnClickListener {onMoreClick(item, it) }
        holder.titleView.text = item.data.group?.name

        val resources = holder.itemView.context
        val textColorRes =  ContextCompat.getColor(resources, R.color.text_1)

        // Text color is resolved on each bind and passed to the span helper; a null
        // highlightedDescription leaves the text null.
        holder.descriptionView.text = item.data.highlightedDescription?.setupBoldColoredClickableSpan(textColorRes)
        val cover = item.data.covers?.medium

        // Only a cover with a medium image schedules the resize; loadImage below still runs
        // without one and gets a null url.
        if (cover != null){
            loadCover(holder, cover)
        }
        imageLoader.loadImage(cover?.url, holder.coverView, R.color.image_placeholder)
    }

    override fun getItemCount(): Int = searchItems.size

    private fun loadCover(holder: SearchResultViewHolder, coverImage: CoverImage) {
        val actionView = holder.itemView

        // OneShotPreDrawListener runs the task once, just before the row's next draw when its
        // measured size is known, and then removes itself.
        OneShotPreDrawListener.add(actionView, CoverResizeTask(actionView, coverImage, holder))
    }

    private fun onItemClick(item: SearchResultItem, view: View) {
        onItemClicked?.invoke(item)
    }

    private fun onMoreClick(item: SearchResultItem, view: View) {
        onItemClicked?.invoke(item)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<SearchResultItem>){
        searchItems.clear()
        searchItems.addAll(newItems)
        notifyDataSetChanged()
    }

    fun appendItems(newItems: List<SearchResultItem>){
        // lastIndex + 1 equals the old size. With 3 items and 2 new ones this calls
        // notifyItemRangeInserted(3, 2); an empty list gives 0.
        val oldSize = searchItems.lastIndex + 1
        searchItems.addAll(newItems)

        notifyItemRangeInserted(oldSize, newItems.size)
    }

    /**
     * Each row layout must contain the title, description, action and cover ids; a missing one
     * fails when the holder is built.
     */
    class SearchResultViewHolder(itemView: ViewGroup) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val descriptionView: TextView = itemView.findViewById(R.id.description)
        val actionView: View = itemView.findViewById(R.id.action)
        val coverView: ImageView = itemView.findViewById(R.id.cover)
    }

    // Fits the action view to the cover size once the item view has been measured
    private class CoverResizeTask(val view: View,
                                  val coverImage: CoverImage,
                                  val holder: SearchResultViewHolder) : Runnable {
        override fun run() {
            // Bounds come from the measured row; the source size is the cover's width and height
            // passed through dpToPixels.
            val maxWidth = view.measuredWidth.toFloat()
            val maxHeight = view.measuredHeight.toFloat()
            val srcWidth = coverImage.width.dpToPixels().toFloat()
            val srcHeight = coverImage.height.dpToPixels().toFloat()

            holder.actionView.apply {
                layoutParams = layoutParams.fitSizeToBounds(maxWidth, maxHeight, srcWidth, srcHeight)
            }
        }
    }

    private companion object{
        const val TYPE_PAGES = 2
        const val TYPE_PUBLICATION = 1
    }
}
