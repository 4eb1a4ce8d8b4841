/*
 * Shows search results as cover tiles in a RecyclerView, using each item's medium cover for both
 * the tile size and the image. The adapter keeps a mutable copy of the items, which replaceItems
 * replaces wholesale before every row is redrawn. Taps go to an optional listener that is read at
 * click time.
 */
package app.magazine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.util.dpToPixels
import app.util.fitSizeToBounds
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.CoverImage
import com.fenrivex.model.common.data.SearchItem

class SearchItemAdapter(magazines: List<SearchItem>,
                        private val imageLoader: ImageLoader = AppContainer.instance.imageLoader) :
    RecyclerView.Adapter<SearchItemAdapter.SearchCoverViewHolder>() {

  class SearchCoverViewHolder(itemView: ViewGroup) : RecyclerView.ViewHolder(itemView) {

    val container: View = itemView.findViewById(R.id.container)
    val coverImage: ImageView = itemView.findViewById(R.id.cover_image)
  }

  private val items = magazines.toMutableList()
  private var itemClickListener: ((SearchItem) -> Unit)? = null

  fun setItemClickListener(onItemClicked: ((SearchItem) -> Unit)?) {
    this.itemClickListener = onItemClicked
  }

  fun replaceItems(newItems: List<SearchItem>) {
    items.clear()
    items.addAll(newItems)
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchCoverViewHolder =
      SearchCoverViewHolder(
          LayoutInflater.from(parent.context).inflate(R.layout.magazine_overview_cover, parent, false) as ViewGroup)

  override fun getItemCount(): Int = items.size

  override fun onBindViewHolder(holder: SearchCoverViewHolder, position: Int) {
    val item = items[position]

    holder.itemView.setOnClickListener { itemClickListener?.invoke(item) }

    // Covers or the medium cover may be null; the tile then keeps whatever size its layoutParams
    // already had, which for a recycled holder may come from an earlier item.
    val cover = item.covers?.medium
    cover?.let { bindCover(holder, it) }

    // A null url is passed on unchanged, so the loader is called on every bind, whether a cover
    // exists or not.
    imageLoader.loadImage(
        cover?.url,
        holder.coverImage,
        R.color.magazine_cover_placeholder
    )
  }

  private fun bindCover(holder: SearchCoverViewHolder, cover: CoverImage) {

    val maxWidth = holder.container.resources.getDimensionPixelSize(
        R.dimen.magazine_overview_cover_max_width).toFloat()
    val minWidth = holder.container.resources.getDimensionPixelSize(
        R.dimen.magazine_overview_cover_min_width).toFloat()

    val coverWidth = cover.width.dpToPixels().toFloat()
    val coverHeight = cover.height.dpToPixels().toFloat()

    // The !! throws if the container has no layoutParams yet; dp sizes are converted to pixels
    // before being fitted within the minimum and maximum width.
    holder.container.layoutParams = holder.container.layoutParams!!.fitSizeToBounds(
        maxWidth, minWidth, coverWidth, coverHeight)
  }
}
