/*
 * Shows magazine documents as cover tiles in a RecyclerView, sizing each tile from the document's
 * own width and height and loading its small cover image. The adapter holds a mutable copy of the
 * documents, which replaceDocuments swaps wholesale before every row is redrawn. An optional click
 * listener, which can be set at any time, receives the tapped document.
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
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.getSmallCover

/**
 * Adapter for displaying magazine covers/icons.
 *
 * @param magazines the covers/icons that should be displayed
 * @param imageLoader the image loading implementation used to display images
 */
class MagazineDocumentAdapter(magazines: List<MagazineDocument>,
                              private val imageLoader: ImageLoader = AppContainer.instance.imageLoader) :
    RecyclerView.Adapter<MagazineDocumentAdapter.MagazineCoverViewHolder>() {

  class MagazineCoverViewHolder(itemView: ViewGroup) : RecyclerView.ViewHolder(itemView) {

    val container: View = itemView.findViewById(R.id.container)
    val coverImage: ImageView = itemView.findViewById(R.id.cover_image)
  }

  /**
   * Read when a tile is tapped rather than when it is bound, so a listener set or cleared later
   * still applies to rows already on screen; null makes taps do nothing.
   */
  private var documentClickListener: ((MagazineDocument) -> Unit)? = null
  private val documents = magazines.toMutableList()

  fun setDocumentClickListener(onDocumentClicked: ((MagazineDocument) -> Unit)?) {
    this.documentClickListener = onDocumentClicked
  }

  fun replaceDocuments(newIssues: List<MagazineDocument>) {
    documents.clear()
    documents.addAll(newIssues)
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MagazineCoverViewHolder =
      MagazineCoverViewHolder(
          LayoutInflater.from(parent.context).inflate(R.layout.magazine_overview_cover, parent, false) as ViewGroup)

  override fun getItemCount(): Int = documents.size

  override fun onBindViewHolder(holder: MagazineCoverViewHolder, position: Int) {
    val document = documents[position]

    // Captures this position's document; rebinding a recycled holder replaces the listener, so a
    // tap reports the document currently bound.
    holder.itemView.setOnClickListener { documentClickListener?.invoke(document) }
    bindCover(holder, document)

    imageLoader.loadImage(
        document.getSmallCover().url,
        holder.coverImage,
        R.color.magazine_cover_placeholder
    )
  }

  private fun bindCover(holder: MagazineCoverViewHolder, magazineDocument: MagazineDocument) {

    val maxWidth = holder.container.resources.getDimensionPixelSize(
        R.dimen.magazine_overview_cover_max_width).toFloat()
    val minWidth = holder.container.resources.getDimensionPixelSize(
        R.dimen.magazine_overview_cover_min_width).toFloat()

    val magazineDocumentWidth = magazineDocument.width.dpToPixels().toFloat()
    val magazineDocumentHeight = magazineDocument.height.dpToPixels().toFloat()

    // Width and height are converted from dp to pixels and passed with the tile's minimum and
    // maximum width to fitSizeToBounds; the !! throws if the container has no layoutParams yet.
    holder.container.layoutParams = holder.container.layoutParams!!.fitSizeToBounds(
        maxWidth, minWidth, magazineDocumentWidth, magazineDocumentHeight)
  }
}
