/*
 * Binds one top-search entry into a card: it loads the cover image, sizes the card and cover
 * container from the view data, sets the title, and wires taps on the card and on an action
 * button. Tapping the button asks the content actions handler for dropdown items and, if there are
 * any, puts them in a modal ListPopupWindow anchored to the button. The popup and its
 * DropdownArrayAdapter are stored through the base class setters and reused on later taps.
 * bindViews must run before bindItem, because it assigns the lateinit views.
 */
package actions

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.AppCompatImageButton
import app.list.DropdownArrayAdapter
import app.list.DropdownItem
import app.list.InflatableFrameLayout
import app.viewdata.ContentItem
import app.viewdata.TopSearchViewData
import app.image.ImageLoader
import com.fenrivex.R
import android.widget.ImageView

/**
View holder for a top search item
 **/

class TopSearchItemViewHolder(asyncView: InflatableFrameLayout, val imageLoader: ImageLoader) :
    BaseContentViewHolder(R.layout.top_search_item, asyncView) {

    private lateinit var documentView: ImageView
    private lateinit var topSearchItemHolderView: View
    private lateinit var documentContainer: View
    private lateinit var titleView: AppCompatTextView
    private lateinit var actionMenuView: AppCompatImageButton

    /**
     * The item's width and height go onto the card root; if the root has no layout params, neither
     * the root nor the cover container is resized.
     */
    private fun bindLayoutSizes(topSearch: TopSearchViewData) {
        val layoutParams = topSearchItemHolderView.layoutParams
        layoutParams?.let {
            layoutParams.width = topSearch.width
            layoutParams.height = topSearch.height
            topSearchItemHolderView.layoutParams = layoutParams

            val cardPadding = itemView.context.resources.getDimensionPixelSize(
                R.dimen.item_content_padding_8
            )

            // updates container size based on those values
            val documentContainerLayoutParams = documentContainer.layoutParams
            documentContainerLayoutParams?.let {
                // The container height is the item's maxHeight plus the padding dimension, so a
                // maxHeight of 300 px with a padding that resolves to 8 px gives 308 px.
                val acceptedHeight = topSearch.maxHeight + cardPadding
                documentContainerLayoutParams.height = acceptedHeight
                documentContainer.layoutParams = documentContainerLayoutParams
            }
        }
    }

    /**
     * Dropdown items are fetched at tap time, so the menu reflects the handler's state at that
     * moment; the action-button callback fires on every tap, even when no menu is shown.
     */
    private fun bindActionMenuClick(item: TopSearchViewData) {
        actionMenuView.setOnClickListener {
            var items: List<DropdownItem>? = getContentActionsHandler()?.getDropdownItems(item)

            items?.apply {
                if (items.isNotEmpty()) {
                    showContentMenu(items, item)
                }
            }

            getOnActionButtonClickListener()?.invoke(this, item)
        }
    }

    /**
     * Choosing an entry passes the bound item and the chosen entry to the handler, then dismisses
     * the popup held by the base class.
     */
    private fun createContentMenu(item: TopSearchViewData, contentMenuItems: List<DropdownItem>) =
        DropdownArrayAdapter(
            itemView.context, contentMenuItems.toMutableList()
        ).apply {
            onItemClickListener = {
                getContentActionsHandler()?.onDropdownItemSelected(item, it)
                getSizeController()?.dismiss()
            }
        }

    private fun showContentMenu(contentMenuItems: List<DropdownItem>, item: TopSearchViewData) {
        // The popup and adapter are built together once; later taps reuse them by swapping the
        // items and selection callback. If either is null, both are rebuilt.
        if (getSizeController() == null || getListAdapter() == null) {
            showContentMenuPopup(contentMenuItems, item)
        } else {
            getListAdapter()?.apply {
                replaceItems(contentMenuItems)
                onItemClickListener = {
                    getContentActionsHandler()?.onDropdownItemSelected(item, it)
                    getSizeController()?.dismiss()
                }
            }
        }

        // The dismiss listener is set again on every call, so it reports the id of the item passed
        // most recently, as a string.
        getSizeController()?.setOnDismissListener {
            getContentActionsHandler()?.onHolderRemoved(item.id.toString())
        }
    }

    /**
     * The new popup and adapter are both stored before configuration, so
     * setAdapter(getListAdapter()) receives the adapter just created; within this class, show is
     * called only from updateLayoutHeight.
     */
    private fun showContentMenuPopup(contentMenuItems: List<DropdownItem>, item: TopSearchViewData) {
        val ctx = itemView.context
        setSizeController(ListPopupWindow(ctx))
        setListAdapter(createContentMenu(item, contentMenuItems))

        getSizeController()?.apply {
            setModal(true)
            setAnchorView(actionMenuView)
            setPromptPosition(1)
            setContentWidth(ctx.resources.getDimension(R.dimen.view_spacing_8).toInt())
            setHeight(ListPopupWindow.WRAP_CONTENT)
            setAdapter(getListAdapter())
        }
    }

    /**
     * Dismissing here keeps the popup from outliving the holder, and it also triggers the dismiss
     * listener if one was set.
     */
    override fun onDetached() {
        super.onDetached()
        getSizeController()?.dismiss()
    }

    override fun bindViews(view: View) {
        documentView = view.findViewById(R.id.topSearchCover)
        topSearchItemHolderView = view.findViewById(R.id.topSearchItemHolder)
        documentContainer = view.findViewById(R.id.topSearchCoverContainer)
        titleView = view.findViewById(R.id.topSearchItemTitle)
        actionMenuView = view.findViewById(R.id.action_menu)
    }

    override fun updateLayoutHeight() {
        this.updateSizeWithOffset(2131165386)
        getSizeController()?.show()
    }

    /**
     * The cast requires the bound item to be a TopSearchViewData; any other ContentItem throws
     * ClassCastException before any view is touched.
     */
    override fun bindItem(item: ContentItem, onItemClicked: ((ContentItem) -> Unit)?) {
        val topSearch = item as TopSearchViewData
        imageLoader.loadImage(
            topSearch.cover, documentView, 2131099719
        )
        bindLayoutSizes(topSearch)
        titleView.text = topSearch.groupName
        bindActionMenuClick(topSearch)

        // A tap passes the original item to the callback; with a null callback, taps on the card
        // do nothing.
        topSearchItemHolderView.setOnClickListener {
            onItemClicked?.invoke(item)
        }
    }

    companion object {
        /**
         * Each holder gets its own fresh InflatableFrameLayout built from the given context.
         */
        fun create(context: Context, imageLoader: ImageLoader): TopSearchItemViewHolder {
            return TopSearchItemViewHolder(
                asyncView = InflatableFrameLayout(context),
                imageLoader = imageLoader
            )
        }
    }

}
