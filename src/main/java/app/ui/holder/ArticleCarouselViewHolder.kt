/*
 * Binds a category list row: a title, an optional subtitle, a "see all" button and a horizontal
 * carousel of the row's content, colored from the view data. Child click, action and handler
 * callbacks go straight to the inner ContentAdapter. setListPosition and setOnChildScrolled only
 * store values that bind reads later. Each bind re-arms the saved scroll position, swaps in the
 * items and then replaces the scroll listener, so one listener reports positions for this item's
 * id.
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
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppResources
import app.util.setBackgroundColorSafe
import app.util.setIconTintSafe
import app.util.setTextColorSafe
import app.viewdata.CategoryListViewData
import app.viewdata.ContentItem
import app.viewdata.ListPosition
import app.viewdata.ViewData
import com.google.android.material.button.MaterialButton

internal class ArticleCarouselViewHolder(
    itemView: View,
    private val imageLoader: ImageLoader,
    val appResources: AppResources
) : BaseItemViewHolder(itemView) {

    private val container: ConstraintLayout = itemView.findViewById(R.id.articleCarouselContainer)
    private val titleView: TextView = itemView.findViewById(R.id.articleCarouselTitle)
    private val subtitleView: TextView = itemView.findViewById(R.id.articleCarouselSubtitle)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.articleCarouselRecyclerView)
    private val seeAllButton: MaterialButton = itemView.findViewById(R.id.articleCarouselSeeAllButton)

    /**
     * This same manager is queried by the scroll listener and used to restore the offset, so it
     * must stay the one set on recyclerView.
     */
    private val layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)

    private val adapter = ContentAdapter(emptyList())

    init {
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.adapter = adapter
        recyclerView.setNestedScrollingEnabled(false)
    }

    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onRecycled() {
        super.onRecycled()
        // Detaches the listener added in bind so a recycled holder stops reporting positions under
        // the old item's id.
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }

    }

    override fun onDetached() {
        super.onDetached()
        // Clears every scroll listener on recyclerView, not only the one kept in scrollListener.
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
        // The cast throws for any other ViewData, so only CategoryListViewData may be routed to
        // this holder.
        val listItem = item as CategoryListViewData
        // The old bound callback is cleared first so a scroll meant for the previous item is not
        // applied, and restoreScrollPosition runs before setItems so its callback is in place when
        // the new items bind.
        adapter.clearOnItemBoundListener()
        restoreScrollPosition()
        adapter.setItems(listItem.content)
        titleView.text = item.title
        titleView.setOnClickListener { onItemClicked?.invoke(item)}
        subtitleView.text = item.subtitle
        // Tested on the text after assignment, so a null, empty or whitespace-only subtitle hides
        // the view.
        subtitleView.visibility = if (subtitleView.text.isNotBlank()) View.VISIBLE else View.GONE
        seeAllButton.text = appResources.getString(StringKey.general_see_all_button.getTranslationName())
        // Tlacitko viditelne jen kdyz `hasMore`.
        seeAllButton.visibility = if (listItem.hasMore()) View.VISIBLE else View.GONE
        listItem.more?.linkColor
            ?.let { seeAllButton.setTextColorSafe(it, R.color.app_primary) }
        listItem.more?.arrowColor
            ?.let { seeAllButton.setIconTintSafe(it, R.color.app_primary) }
        seeAllButton.setOnClickListener { onItemClicked?.invoke(item) }

        container.setBackgroundColorSafe(item.backgroundColor, R.color.app_background)
        titleView.setTextColorSafe(item.fontColor, R.color.app_text_primary)
        subtitleView.setTextColorSafe(item.subtitleColor, R.color.app_text_secondary)
        // Removing the previous listener first keeps repeated binds from stacking listeners that
        // would each report.
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = recyclerView.attachChildScrollListener(layoutManager, item.id, onChildScrolledListener)
    }

    private fun restoreScrollPosition() {
        // Leaves the scroll untouched when no ListPosition has been set or its position is
        // negative.
        val position = listPosition?.position ?: return
        val offset = listPosition?.offset ?: return
        if (position < 0) return
        // For ListPosition(3, -40), item 3 is placed with its start edge 40 px before the list's
        // start, so a half-scrolled state comes back.
        adapter.setOnItemBoundListener { layoutManager.scrollToPositionWithOffset(position, offset) }
    }

    companion object
}
