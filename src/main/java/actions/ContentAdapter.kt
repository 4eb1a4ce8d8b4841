/*
 * Drives a RecyclerView of mixed content items. Lists are kept in an AsyncListDiffer, whose
 * currentList backs every count, view type and bind. View types and holders come from
 * DocumentViewHolderFactory. On each bind the adapter passes its click listener, action listener
 * and actions handler to the holder. Callers replace the list, remove one publication group, or
 * push a payload to every row.
 */
package actions

import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.fenrivex.AppContainer
import app.image.ImageLoader
import app.viewdata.ContentItem
import app.viewdata.MagazineDocumentViewData

class ContentAdapter(
    content: List<ContentItem>,
    imageLoader: ImageLoader = AppContainer.instance.imageLoader,
    private val withTitle: Boolean = false
) : RecyclerView.Adapter<BaseContentViewHolder>() {

    private var onContentClickListener: ((ContentItem) -> Unit)? = null
    private var contentActionsHandler: ContentActionsHandler? = null
    private var onActionClickListener: ((BaseContentViewHolder, ContentItem) -> Unit)? = null
    private var onItemBoundListener: ((BaseContentViewHolder) -> Unit)? = null

    /**
     * The differ computes diffs off the main thread and reports the resulting inserts, removes and
     * moves to this adapter.
     */
    private var differ = AsyncListDiffer<ContentItem>(this, ContentDiffCallback())
    private val viewHolderFactory = DocumentViewHolderFactory(imageLoader)

    fun setItems(newItems: List<ContentItem>) {
        differ.submitList(newItems)
    }

    init {
        // Runs after differ is initialised because property initialisers and init blocks execute
        // in declaration order.
        differ.submitList(content)
    }

    fun setOnItemBoundListener(listener: (BaseContentViewHolder) -> Unit) {
        onItemBoundListener = listener
    }

    fun clearOnItemBoundListener() {
        onItemBoundListener = null
    }

    fun notifyAllChanged(payload: Any) {
        // A non-null payload routes every visible row through the payload overload of
        // onBindViewHolder.
        notifyItemRangeChanged(0, itemCount, payload)
    }
    override fun onBindViewHolder(holder: BaseContentViewHolder, position: Int) {
        // Only the first holder bound after the listener is set receives it, since the adapter
        // clears it right away.
        onItemBoundListener?.let {
            holder.setOnItemBoundListener(it)
        }
        onItemBoundListener = null
        // These are set on every bind because recycled holders may still carry values from an
        // earlier item.
        holder.setContentActionsHandler(contentActionsHandler)
        holder.setOnActionButtonClickListener(onActionClickListener)
        val newContent = differ.currentList[position]
        holder.bind(newContent, onContentClickListener)
    }

    override fun onBindViewHolder(
        holder: BaseContentViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            // Payload updates go to the holder without a full rebind.
            holder.bindWithPayloads(differ.currentList[position], payloads)
        } else {
            // With no payloads, the base implementation falls back to the two-argument full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return differ.currentList[position].let { viewHolderFactory.getItemViewType(item = it) }
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseContentViewHolder {
        return viewHolderFactory.createViewHolder(parent, viewType, withTitle)
    }

    override fun onViewRecycled(holder: BaseContentViewHolder) {
        super.onViewRecycled(holder)
        holder.onRecycled()
    }

    override fun onViewDetachedFromWindow(holder: BaseContentViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onDetached()
    }

    fun setOnContentClickListener(onItemClicked: ((ContentItem) -> Unit)?) {
        onContentClickListener = onItemClicked
    }

    fun setOnActionClickListener(onActionClicked: ((BaseContentViewHolder, ContentItem) -> Unit)?) {
        onActionClickListener = onActionClicked
    }

    fun removePublicationGroup(publicationGroupId: Long) {
        // Only MagazineDocumentViewData entries with a matching group id are dropped; every other
        // type stays. The diff then animates the removals.
        val items = differ.currentList.filter {
            isInPublicationGroup(it, publicationGroupId).not()
        }
        differ.submitList(items)
    }

    fun setContentActionsHandler(contentActionsHandler: ContentActionsHandler?) {
        this.contentActionsHandler = contentActionsHandler
    }

    private fun isInPublicationGroup(item: ContentItem, publicationGroupId: Long): Boolean {
        return item is MagazineDocumentViewData && item.publicationGroupId == publicationGroupId
    }
}
