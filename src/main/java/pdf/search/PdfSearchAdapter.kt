/*
 * A RecyclerView adapter that shows one flat list mixing header rows and search-result rows.
 * getItemViewType maps each item to 1 for a header or 2 for a result. onCreateViewHolder inflates
 * the layout that matches that number, and onBindViewHolder casts the holder and hands it to
 * bindHeader or bindResult. Rows come from the adapter's own list, which is filled from the
 * constructor and replaced as a whole by replaceItems. Result rows load a page thumbnail through
 * the image loader and pass clicks to the listener registered with setOnItemClickListener.
 */
package pdf.search

import com.github.barteksc.pdfviewer.R
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.display.decrement
import app.imageloading.GlideImageLoader
import app.ui.inflateView
import app.ui.setFormattedText
import pdf.thumbnail.ThumbnailCache

class PdfSearchAdapter(
    libraries: List<SearchListItem>,
    private val pageLabelColor: Int?,
    private val thumbnailsProvider: ThumbnailCache,
    private val imageLoader: GlideImageLoader,
    private val pageNumberString: String,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null listener makes taps on result rows do nothing. The listener is read when a tap
     * happens, so setting it later also applies to rows that are already bound.
     */
    private var itemClickListener: ((SearchResultItem) -> Unit)? = null
    /**
     * This is a separate copy of the data, so later changes to the caller's list do not appear
     * until replaceItems is called.
     */
    private val items = ArrayList<SearchListItem>()


    class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.search_result_thumbnail)
        val pageNumber: TextView = itemView.findViewById(R.id.search_result_page)
        val resultText: TextView = itemView.findViewById(R.id.search_result_text)
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val headerText: TextView = itemView as TextView
    }

    private fun bindResult(holder: ResultViewHolder, position: Int) {
        // The cast relies on getItemViewType having returned 2 for this position.
        val item = items[position] as SearchResultItem
        // The thumbnail path and the blur flag both use the page after decrement, while the label
        // below shows item.page unchanged.
        val pageNumber = item.page.decrement()
        imageLoader.showImage(
            thumbnailsProvider.getPagePath(pageNumber),
            holder.thumbnail,
            R.color.search_result_placeholder,
            thumbnailsProvider.secretKey,
            thumbnailsProvider.isBlurred(pageNumber)
        )
        // When no colour is given, the layout's own text colour is kept.
        pageLabelColor?.let {
            holder.pageNumber.setTextColor(pageLabelColor)
        }
        holder.pageNumber.setFormattedText(pageNumberString, item.page)
        holder.resultText.text = item.text
        // The listener is set again on every bind, so a recycled row reports the item it shows
        // now.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(item)
        }
    }


    private fun bindHeader(holder: HeaderViewHolder, position: Int) {
        val item = items[position] as PdfSearchHeaderItem
        holder.headerText.text = item.title
    }

    private fun inflateResult(parent: ViewGroup): View {
        return parent.context.inflateView(R.layout.item_pdf_search_result, parent, false)
    }

    private fun inflateHeader(parent: ViewGroup): View {
        return parent.context.inflateView(R.layout.item_pdf_search_header, parent, false)
    }

    fun setOnItemClickListener(onItemClicked: ((SearchResultItem) -> Unit)?) {
        this.itemClickListener = onItemClicked
    }

    fun replaceItems(newItems: List<SearchListItem>) {
        items.clear()
        items.addAll(newItems)
        // notifyDataSetChanged redraws every row, with no diffing between the old and new lists.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch. Because it is used as an expression, it compiles only if
        // these two types cover every SearchListItem.
        return when (items[position]) {
            is SearchResultItem -> 2
            is PdfSearchHeaderItem -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These numbers must match the ones in getItemViewType and onCreateViewHolder. Any other
        // value binds nothing.
        when (getItemViewType(position)) {
            1 -> bindHeader(holder as HeaderViewHolder, position)
            2 -> bindResult(holder as ResultViewHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Every view type other than 1, not just 2, gets the result layout.
            1 -> HeaderViewHolder(inflateHeader(parent))
            else -> ResultViewHolder(inflateResult(parent))
        }
    }

    init {
        // Property initializers and init blocks run in the order they are written, so items is
        // already created when this block runs.
        this.items.addAll(libraries)
    }

    companion object
}
