/*
 * Binds a chart list row: a title, an optional subtitle and a horizontal carousel of the chart's
 * content. Child callbacks are handed to the inner ContentAdapter. A position stored by
 * setListPosition is replayed on the next bind, and a fresh scroll listener reports the first
 * visible item and its offset under the row's id whenever scrolling settles.
 */
package app.ui.holder

import com.fenrivex.R
import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import actions.ContentAdapter
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.util.AppResources
import app.util.setBackgroundColorSafe
import app.util.setTextColorSafe
import app.viewdata.ChartListViewData
import app.viewdata.ContentItem
import app.viewdata.ListPosition
import app.viewdata.ViewData

internal class ChildCarouselViewHolder(
    itemView: View,
    private val imageLoader: ImageLoader,
    private val appResources: AppResources
) : BaseItemViewHolder(itemView) {

    private val container: ConstraintLayout = itemView.findViewById(R.id.childCarouselContainer)
    private val titleView: TextView = itemView.findViewById(R.id.childCarouselTitle)
    private val subtitleView: TextView = itemView.findViewById(R.id.childCarouselSubtitle)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.childCarouselRecyclerView)

    private val layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)

    private val adapter = ContentAdapter(emptyList() )

    init {
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.adapter = adapter
        // Turns off nested scrolling so the inner carousel does not take part in nested scrolling
        // with its parent.
        recyclerView.isNestedScrollingEnabled = false
    }

    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onRecycled() {
        super.onRecycled()
        // Only the listener from the last bind is removed here; onDetached drops all of them.
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }

    }

    override fun onDetached() {
        super.onDetached()
        recyclerView.clearOnScrollListeners()
    }

    override fun setOnChildClicked(onChildClicked: ((ContentItem) -> Unit)?) {
        adapter.setOnContentClickListener(onChildClicked)
    }

    override fun setOnChildActionClicked(onChildActionClicked: ((BaseContentViewHolder, ContentItem) -> Unit)?) {
        adapter.setOnActionClickListener(onChildActionClicked)
    }

    override fun setChildContentActionsHandler(childContentActionsHandler: ContentActionsHandler?) {
        adapter.setContentActionsHandler(childContentActionsHandler)
    }


    override fun setListPosition(listPosition: ListPosition) {
        this.listPosition = listPosition
    }

    private var listPosition: ListPosition? = null

    private var onChildScrolledListener: ((Long, ListPosition) -> Unit)? = null
    override fun setOnChildScrolled(onChildScrolled: ((Long, ListPosition) -> Unit)?) {
        onChildScrolledListener = onChildScrolled
    }

    override fun bind(item: ViewData, onItemClicked: ((ViewData) -> Unit)?) {
        // Throws for anything other than ChartListViewData, so the view type mapping must keep
        // this holder for that class only.
        val listItem = item as ChartListViewData
        adapter.clearOnItemBoundListener()
        // The stale callback is cleared before a new one is armed, and both happen before setItems
        // so the restore fires on binds of the new content.
        restoreScrollPosition()
        adapter.setItems(listItem.content)
        titleView.text = item.title

        subtitleView.visibility =
            if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE

        subtitleView.text = item.subtitle
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        // The listener is swapped before the colors are set; dropping the removal would leave an
        // extra listener reporting on every settle.
        scrollListener = recyclerView.attachChildScrollListener(layoutManager, item.id, onChildScrolledListener)

        // The default background resource here is app_background_secondary, not app_background.
        container.setBackgroundColorSafe(item.backgroundColor, R.color.app_background_secondary)
        titleView.setTextColorSafe(item.fontColor, R.color.app_text_primary)
        subtitleView.setTextColorSafe(item.subtitleColor, R.color.app_text_secondary)
    }

    private fun restoreScrollPosition() {
        val position = listPosition?.position ?: return
        val offset = listPosition?.offset ?: return
        // A negative position, such as -1 for no visible item, is not replayed.
        if (position < 0) return
        // The scroll waits for the adapter's item-bound callback: ListPosition(0, -120) shows item
        // 0 shifted 120 px left.
        adapter.setOnItemBoundListener { layoutManager.scrollToPositionWithOffset(position, offset) }
    }

    companion object
}
