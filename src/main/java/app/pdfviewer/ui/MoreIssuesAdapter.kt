/*
 * Adapts MoreIssuesItemViewData items into cards that each show a cover thumbnail and a name.
 * Binding waits for a pre-draw pass, so the thumbnail is sized from measured view sizes before the
 * cover image is requested. A click on the thumbnail sends the item's id and group to the one
 * listener set through setItemClickListener. replaceItems stores the list with an extra copy at
 * each end, which lets MoreIssuesView fake an endless loop.
 */
package app.pdfviewer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.RecyclerView
import app.ui.fitSize
import com.github.barteksc.pdfviewer.A_2
import com.github.barteksc.pdfviewer.R

internal class MoreIssuesAdapter(
    items: List<MoreIssuesItemViewData>
) : RecyclerView.Adapter<MoreIssuesAdapter.MoreIssuesViewHolder>() {

    private var itemClickListener: ((String, String) -> Unit)? = null
    /**
     * The constructor list is copied into a private mutable list, so replaceItems can clear and
     * refill it in place.
     */
    private val items: MutableList<MoreIssuesItemViewData> = ArrayList(items)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MoreIssuesViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_more_issue, parent, false)
        return MoreIssuesViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: MoreIssuesViewHolder,
        position: Int
    ) {
        val item = items[position]
        holder.nameText.text = item.publicationName

        val container = holder.container
        // Container and name sizes are still zero until layout has run, so sizing and image
        // loading wait for the next draw pass, which happens once per bind.
        OneShotPreDrawListener.add(container) {
            resizeThumbnail(
                thumbnailView = holder.thumbnail,
                containerView = container,
                nameView = holder.nameText,
                width = item.width,
                height = item.height
            )
            A_2.a.imageLoader.showImage(
                url = item.coverUrl,
                view = holder.thumbnail,
                placeholderId = R.color.cover_card_placeholder
            )
        }

        holder.thumbnail.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size

    fun setItemClickListener(
        onItemCLicked: (String, String) -> Unit
    ) {
        itemClickListener = onItemCLicked
    }

    fun replaceItems(newItems: List<MoreIssuesItemViewData>) {
        items.clear()
        // Wraps the list for looping: [A, B, C] becomes [C, A, B, C, A], five entries in total. An
        // empty list throws NoSuchElementException from last().
        items.addAll(listOf(newItems.last()) + newItems + listOf(newItems.first()))
        notifyDataSetChanged()
    }

    private fun onItemClick(item: MoreIssuesItemViewData) {
        itemClickListener?.invoke(item.id, item.groupName)
    }

    class MoreIssuesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: View = itemView.findViewById(R.id.more_issue_container)
        val thumbnail: ImageView = itemView.findViewById(R.id.more_issue_thumbnail)
        val nameText: TextView = itemView.findViewById(R.id.more_issue_name)
        private val overlay: View = itemView.findViewById(R.id.more_issue_overlay)
    }

    companion object {
        private fun resizeThumbnail(
            thumbnailView: View,
            containerView: View,
            nameView: View,
            width: Int,
            height: Int
        ) {
            //to determine free placeholder area available
            val nameFixedHeight = nameView.height

            val oldLp = thumbnailView.layoutParams
            // The box is the container minus the name row. A 300×400 container with a 40-pixel
            // name leaves 300×360, and fitSize gets this with the cover's own width and height.
            val newLp = oldLp.fitSize(
                maxWidth = containerView.width.toFloat(),
                maxHeight = (containerView.height - nameFixedHeight).toFloat(),
                imageWidth = width.toFloat(),
                imageHeight = height.toFloat()
            )
            thumbnailView.layoutParams = newLp
        }
    }
}
