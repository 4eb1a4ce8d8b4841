/*
 * Shows a grid of page indices, which are zero-based. The same index selects the page size in
 * items and the thumbnail path, key and blur state in the cache. Each bind sizes the image, starts
 * the image load, writes the one-based number and its colour, and sets a click that reports the
 * page index, not the adapter position.
 */
package app.thumbnails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.imageloading.GlideImageLoader
import app.progress.PageSize
import com.github.barteksc.pdfviewer.R
import pdf.thumbnail.ThumbnailCache
import kotlin.math.min

/**
 * The pages grid: one thumbnail a page with its number below, sized to the page's aspect within
 * coverWidth x coverHeight; the current page's number is highlighted when highlightCurrent is set.
 */
internal class BoxedFullSection(
    pages: List<Int>,
    private val pageTextColor: Int?,
    private val currentPage: Int,
    private val imageLoader: GlideImageLoader,
    private val thumbnailsProvider: ThumbnailCache,
    private val coverWidth: Int,
    private val coverHeight: Int,
    private val items: List<PageSize>,
    private val highlightCurrent: Boolean,
) : RecyclerView.Adapter<BoxedFullSection.ThumbnailViewHolder>() {

    /**
     * A copy of the caller's list, so setItems can replace its contents without touching the
     * caller's list.
     */
    private val pages = pages.toMutableList()
    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    fun setItems(newPages: List<Int>) {
        pages.clear()
        pages.addAll(newPages)
        // The whole list is replaced without any diff, so every visible row binds again.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_thumbnail, parent, false)
        return ThumbnailViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        val page = pages[position]
        // A page beyond the end of items gets null and keeps its current layout size.
        fitThumbnail(holder.image, items.getOrNull(page))
        imageLoader.showImage(
            thumbnailsProvider.getPagePath(page),
            holder.image,
            R.color.cover_card_placeholder,
            thumbnailsProvider.secretKey,
            thumbnailsProvider.isBlurred(page),
        )
        // Page index 0 is shown as "1".
        holder.pageNumber.text = (page + 1).toString()
        val context = holder.itemView.context
        // Checked in order: the highlighted current page wins over pageTextColor. Every branch
        // sets a colour, because a recycled holder would otherwise keep the previous page's
        // colour.
        when {
            highlightCurrent && page == currentPage ->
                holder.pageNumber.setTextColor(ContextCompat.getColor(context, R.color.thumbnail_current_page))
            pageTextColor != null -> holder.pageNumber.setTextColor(pageTextColor)
            else -> holder.pageNumber.setTextColor(holder.defaultPageColors)
        }
        holder.itemView.setOnClickListener { onItemClick?.invoke(page) }
    }

    override fun getItemCount(): Int = pages.size

    private fun fitThumbnail(image: ImageView, size: PageSize?) {
        // A missing or non-positive page size, or a non-positive cover, leaves the image's layout
        // params as they were.
        if (size == null || size.width <= 0 || size.height <= 0 || coverWidth <= 0 || coverHeight <= 0) return
        // The smaller ratio fits both sides. For a 100x150 cover and a 400x400 page, the scale is
        // min(0.25, 0.375) = 0.25, so the image is 100x100.
        val scale = min(coverWidth / size.width, coverHeight / size.height)
        image.layoutParams = image.layoutParams.apply {
            width = (size.width * scale).toInt()
            height = (size.height * scale).toInt()
        }
    }

    class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.thumbnail_image)
        val pageNumber: TextView = itemView.findViewById(R.id.thumbnail_page)
        /**
         * Read when the holder is created, before any bind sets a colour, so it holds the layout's
         * own colours for the else branch.
         */
        val defaultPageColors = pageNumber.textColors
    }
}
