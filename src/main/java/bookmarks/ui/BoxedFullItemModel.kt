/*
 * Holds the page numbers for a RecyclerView and keeps them in ascending order as single bookmarks
 * are added or removed. Each single change notifies only its own row, so the list animates, while
 * setItems and a change of the enabled state rebind every row. The listeners are read when a click
 * happens, so setting them after binding still takes effect.
 */
package bookmarks.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.R

/**
 * The bookmarked pages shown by BookmarksFragment, in ascending order. A row opens its page; its
 * remove button deletes the bookmark. [pageFormat] formats a page number into the row's label.
 * While disabled, rows take no clicks.
 */
class BoxedFullItemModel(
    bookmarks: List<Int>,
    private val pageFormat: String,
) : RecyclerView.Adapter<BoxedFullItemModel.BookmarkViewHolder>() {

    /**
     * Copied and sorted at construction, so the caller's list is never changed here; addBookmark
     * depends on this order to find where a page goes.
     */
    private val pages = bookmarks.sorted().toMutableList()
    private var onSelect: ((Int) -> Unit)? = null
    private var onRemove: ((Int) -> Unit)? = null
    private var enabled = true

    fun setItemListeners(onSelect: (Int) -> Unit, onRemove: (Int) -> Unit) {
        this.onSelect = onSelect
        this.onRemove = onRemove
    }

    fun setItems(bookmarks: List<Int>) {
        pages.clear()
        pages.addAll(bookmarks.sorted())
        notifyDataSetChanged()
    }

    fun addBookmark(page: Int) {
        // A page that already has a row is not added twice.
        if (pages.contains(page)) return
        // The first page greater than the new one marks its place, and with none greater it goes
        // at the end. With pages [2, 5, 9], page 7 gets index 2 and the list becomes [2, 5, 7, 9];
        // page 12 finds -1 and goes in at index 3.
        val index = pages.indexOfFirst { it > page }.let { if (it < 0) pages.size else it }
        pages.add(index, page)
        notifyItemInserted(index)
    }

    fun removeBookmark(page: Int) {
        val index = pages.indexOf(page)
        // A page with no row is ignored.
        if (index < 0) return
        pages.removeAt(index)
        notifyItemRemoved(index)
    }

    fun setEnabled(enable: Boolean) {
        // Only a real change rebinds, since every visible row has to redraw its enabled state.
        if (enabled == enable) return
        enabled = enable
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder =
        BookmarkViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_bookmark, parent, false)
        )

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        val page = pages[position]
        holder.pageView.text = String.format(pageFormat, page)
        holder.itemView.isEnabled = enabled
        holder.removeView.isEnabled = enabled
        // Each lambda keeps the row's page, not its position, and reads enabled when clicked.
        holder.itemView.setOnClickListener { if (enabled) onSelect?.invoke(page) }
        holder.removeView.setOnClickListener { if (enabled) onRemove?.invoke(page) }
    }

    class BookmarkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pageView: TextView = view.findViewById(R.id.bookmarkPageView)
        val removeView: View = view.findViewById(R.id.bookmarkRemoveView)
    }
}
