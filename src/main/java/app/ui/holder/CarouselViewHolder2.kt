/*
 * Shows a titled horizontal carousel backed by a nested ContentAdapter, which is created once per
 * holder and refilled on every bind. Child click, action and handler callbacks are forwarded to
 * that adapter. The saved ListPosition is restored through the adapter's item-bound listener. A
 * scroll listener reports the child scroll position under the item's id. Partial updates arrive as
 * payloads and are applied to the adapter without a full rebind.
 */
package app.ui.holder

import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import actions.ContentAdapter
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenrivex.R
import app.core.ShelfStyle
import app.image.ImageLoader
import app.list.ContentPayload
import app.util.AppResources
import app.util.setBackgroundColorSafe
import app.util.setTextColorSafe
import app.viewdata.ContentItem
import app.viewdata.ListPosition
import app.viewdata.TopSearchListViewData
import app.viewdata.ViewData
import com.fenrivex.model.common.data.Rubric

class CarouselViewHolder2(
    itemView: View,
    private val imageLoader: ImageLoader,
    private val appResources: AppResources,
) : BaseItemViewHolder(itemView) {

    private val container: ConstraintLayout =
        itemView.findViewById(R.id.centered_content)
    private val titleView: TextView =
        itemView.findViewById(R.id.title)
    private val moreButton: Button =
        itemView.findViewById(R.id.more_button)

    private val recyclerView: RecyclerView =
        itemView.findViewById(R.id.child_recycler_view)
    /**
     * One adapter and one layout manager live for the whole life of the holder. Rebinding swaps
     * only the adapter's items.
     */
    private val adapter = ContentAdapter(emptyList())
    private val layoutManager =
        LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
    /**
     * The callback receives the carousel item's id and the new position, and it is wired to the
     * RecyclerView in bind.
     */
    private var onChildScrolled: ((contentId: Long, positionOffset: ListPosition) -> Unit)? = null
    private var listPosition: ListPosition? = null

    private var scrollListener: RecyclerView.OnScrollListener? = null

    private var contentType: String? = null

    companion object {}

    /**
     * Nested scrolling is turned off, so the horizontal child list does not take part in the
     * parent's nested scrolling.
     */
    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false
    }

    // Restores the saved child scroll position once the adapter has bound an item.
    private fun bindChildScrollPosition() {
        // A negative position means nothing is saved, so no listener is registered and the list
        // keeps its default scroll.
        listPosition?.let {
            val position = it.position
            val offset = it.offset
            if (position >= 0) {
                adapter.setOnItemBoundListener {
                    layoutManager.scrollToPositionWithOffset(position, offset)
                }
            }
        }
    }

    private fun applyHorizontalPadding(withTitle: Boolean) {
        val standard = recyclerView.resources
            .getDimension(R.dimen.content_item_spacing_with_padding)
            .toInt()
        val compact = recyclerView.resources
            .getDimension(R.dimen.content_item_spacing)
            .toInt()

        // Both paddings come from dimension resources. The wider one is used when true is passed.
        val horizontal = if (withTitle) standard else compact

        recyclerView.setPadding(
            horizontal,
            recyclerView.paddingTop,
            horizontal,
            recyclerView.paddingBottom
        )
    }


    override fun setOnChildActionClicked(onChildActionClicked: ((BaseContentViewHolder, ContentItem) -> Unit)?) {
        adapter.setOnActionClickListener(onChildActionClicked)
    }

    override fun setOnRubricClicked(onRubricClicked: ((Rubric) -> Unit)?) {
    }

    override fun setOnChildClicked(onChildClicked: ((ContentItem) -> Unit)?) {
        adapter.setOnContentClickListener(onChildClicked)
    }


    override fun setChildContentActionsHandler(childContentActionsHandler: ContentActionsHandler?) {
        adapter.setContentActionsHandler(childContentActionsHandler)
    }

    override fun setListPosition(listPosition: ListPosition) {
        this.listPosition = listPosition
    }

    override fun setOnChildScrolled(onChildScrolled: ((Long, ListPosition) -> Unit)?) {
        this.onChildScrolled = onChildScrolled
    }


    /**
     * Throws ClassCastException unless the item is a TopSearchListViewData.
     */
    override fun bind(item: ViewData, onItemClicked: ((ViewData) -> Unit)?) {
        item as TopSearchListViewData
        // The old item-bound listener is cleared before a new one is registered, so a restore
        // queued for the previous item cannot scroll this one. The listener is also in place
        // before setItems, so it fires for the new content.
        adapter.clearOnItemBoundListener()

        bindChildScrollPosition()

        adapter.setItems(item.content)
        // The more button is hidden on every bind.
        moreButton.isGone = true
        titleView.text = item.title

        container.setBackgroundColorSafe(item.backgroundColor, R.color.color_default)
        titleView.setTextColorSafe(item.fontColor, R.color.color_on_background)

        // The previous listener is removed before the new one is attached, because otherwise
        // scroll events would also be reported under the old item's id.
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = recyclerView.attachChildScrollListener(
            layoutManager,
            item.id,
            onChildScrolled
        )
        val hasVisibleListeners = isListenersAttached
        applyHorizontalPadding(hasVisibleListeners)

    }

    /**
     * Each payload kind is applied at most once, because only the first match is used. The removal
     * only reaches the adapter when contentType equals the carousel presentation value.
     */
    override fun bindWithPayloads(item: ViewData, payloads: List<Any>) {
        payloads.firstOrNull { payload ->
            payload is String && payload == "icon_button_state_updated"
        }?.let {
            adapter.notifyAllChanged(it)
        }
        (payloads.firstOrNull { payload ->
            payload is ContentPayload
                    && payload.tag == "publication_group_removed"
        } as? ContentPayload)
            ?.let { removal ->
                val contentType = this.contentType
                if (contentType == ShelfStyle.CAROUSEL.presentation) {
                    adapter.removePublicationGroup(removal.value)
                }
            }
    }



    /**
     * onRecycled removes only the stored listener, while onDetached below clears every scroll
     * listener on the RecyclerView.
     */
    override fun onRecycled() {
        super.onRecycled()
        scrollListener?.let { listener ->
            recyclerView.removeOnScrollListener(listener)
        }
    }

    override fun onDetached() {
        super.onDetached()
        recyclerView.clearOnScrollListeners()
    }
}
