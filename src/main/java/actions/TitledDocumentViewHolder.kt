/*
 * Shows a magazine document with a title, a badge, a sized cover tile, a toggle icon button and an
 * action button backed by a dropdown of content actions. The holder keeps one popup controller and
 * list adapter through getSizeController and getListAdapter. The first show builds both, and later
 * shows swap in new items and a new selection callback. Selecting a dropdown item reports it to
 * the content-actions handler and dismisses the popup, and each dismissal reports onHolderRemoved
 * with the document id. Payload updates rebind only the icon button, and only after async
 * inflation.
 */
package actions

import app.image.ImageLoader
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.ListPopupWindow
import com.fenrivex.R
import androidx.core.view.isVisible
import app.list.DropdownArrayAdapter
import app.list.DropdownItem
import app.list.InflatableFrameLayout
import app.viewdata.ContentItem
import app.viewdata.MagazineDocumentViewData
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

internal class TitledDocumentViewHolder(
    asyncView: InflatableFrameLayout,
    val imageLoader: ImageLoader
) : BaseContentViewHolder(R.layout.item_titled_document_view, asyncView) {

    /**
     * Assigned in bindViews; bindItem and the click handlers need them set first.
     */
    private lateinit var documentView: ImageView
    private lateinit var documentHolderView: View
    private lateinit var documentContainer: View
    private lateinit var badgeView: View
    private lateinit var titleView: AppCompatTextView
    private lateinit var actionMenuView: AppCompatImageButton
    private lateinit var iconButtonToggleGroup: MaterialButtonToggleGroup
    private lateinit var iconButtonView: MaterialButton

    /**
     * The tile gets the item's width and height, while the container gets maxHeight plus a spacing
     * dimension; for example, 300 plus 40 px gives 340 px. A null holder layoutParams returns
     * before the container is touched.
     */
    private fun bindDocumentSize(magazineDocument: MagazineDocumentViewData) {
        with(documentHolderView.layoutParams) {
            if (this == null) return

            width = magazineDocument.width
            height = magazineDocument.height
            documentHolderView.layoutParams = this
            val dp16 = itemView.context.resources.getDimensionPixelSize(
                2131165448)
            with(documentContainer.layoutParams) {
                if (this == null) return

                // Container height is the maximum document height plus spacing
                height = magazineDocument.maxHeight + dp16
                documentContainer.layoutParams = this
            }
        }
    }

    private fun bindActionMenu(item: MagazineDocumentViewData) {
        // The menu opens only when the handler returns a non-empty list.
        // getOnActionButtonClickListener() is invoked on every click either way.
        actionMenuView.setOnClickListener {
            // Items are fetched at click time, not at bind time, so the list reflects the
            // handler's state when the user taps.
            val contentMenuItems = getContentActionsHandler()?.getDropdownItems(item)
            if (!contentMenuItems.isNullOrEmpty()) {
                showContentMenu(contentMenuItems, item)
            }
            getOnActionButtonClickListener()?.invoke(this, item)
        }
    }

    /**
     * The selection callback captures the document given here; showContentMenu replaces it on
     * reuse so a recycled holder reports its current item.
     */
    private fun createContentMenu(
        document: MagazineDocumentViewData,
        contentMenuItems: List<DropdownItem>
    ): DropdownArrayAdapter {
        val context = itemView.context
        val listAdapter = DropdownArrayAdapter(context, contentMenuItems.toMutableList()).apply {
            // getSizeController() is read only when an item is clicked, so it finds the popup
            // stored by setUpContentMenu even though this adapter is built before that popup is
            // stored.
            onItemClickListener = { dropdownItem ->
                getContentActionsHandler()?.onDropdownItemSelected(document, dropdownItem)
                getSizeController()?.dismiss()
            }
        }

        return listAdapter
    }

    private fun showContentMenu(contentMenuItems: List<DropdownItem>, item: MagazineDocumentViewData) {
        // A controller and adapter built by an earlier show are reused, and only their items and
        // selection callback are replaced. Otherwise both are built anew.
        if (getSizeController() != null && getListAdapter() != null) getListAdapter()?.apply {
            replaceItems(contentMenuItems)
            onItemClickListener = { dropdownItem ->
                getContentActionsHandler()?.onDropdownItemSelected(item, dropdownItem)
                getSizeController()?.dismiss()
            }
        }
        else setUpContentMenu(contentMenuItems, item)

        // Set on every show, replacing the previous listener, so any dismissal, from a selection
        // or from onDetached, reports the current item's documentId.
        getSizeController()?.setOnDismissListener {
            getContentActionsHandler()?.onHolderRemoved(item.documentId)
        }
    }

    private fun setUpContentMenu(contentMenuItems: List<DropdownItem>, item: MagazineDocumentViewData) {
        val context = itemView.context

        // setListAdapter here stores the adapter on the holder before setAdapter reads it back
        // through getListAdapter(). Reversing these calls would hand the popup whatever adapter
        // was stored before, possibly none.
        setSizeController(ListPopupWindow(context).apply {
            setListAdapter(createContentMenu(item, contentMenuItems))
            // Modal, anchored to the action button, and as wide as the content_menu_width
            // dimension.
            setModal(true)
            setAnchorView(actionMenuView)
            setPromptPosition(1)
            setContentWidth(context.resources.getDimension(R.dimen.content_menu_width).toInt())
            setHeight(-2)
            setAdapter(getListAdapter())
        })
    }

    /**
     * If there is no handler or getContentMenu returns null, the toggle group is hidden and the
     * listener is cleared, so a reused holder keeps no action for its previous item. A null icon
     * leaves the current icon in place.
     */
    private fun bindIconButton(item: MagazineDocumentViewData) {
        getContentActionsHandler()
            ?.getContentMenu(item)
            ?.let { iconButtonState ->
                iconButtonState.icon?.toInt()?.let { iconButtonView.setIconResource(it) }
                iconButtonView.isChecked = iconButtonState.isChecked
                iconButtonView.isEnabled = iconButtonState.isEnabled

                iconButtonToggleGroup.isVisible = true
                iconButtonView.setOnClickListener {
                    getContentActionsHandler()?.onContentHidden(item)
                }
            }
            ?: kotlin.run {
                iconButtonToggleGroup.isVisible = false
                iconButtonView.setOnClickListener(null)
            }
    }

    /**
     * Dismissing here keeps the popup from outliving the detached row, and the dismiss listener
     * then reports onHolderRemoved.
     */
    override fun onDetached() {
        super.onDetached()

        getSizeController()?.dismiss()
    }

    override fun bindViews(view: View) {
        documentView = view.findViewById(R.id.documentView)
        documentHolderView = view.findViewById(R.id.documentHolderView)
        documentContainer = view.findViewById(R.id.documentContainer)
        badgeView = view.findViewById(R.id.badgeView)
        titleView = view.findViewById(R.id.titleView)
        actionMenuView = view.findViewById(R.id.actionMenu)
        iconButtonToggleGroup = view.findViewById(R.id.iconButtonToggleGroup)
        iconButtonView = view.findViewById(R.id.iconButtonView)
    }

    override fun bindItem(
        item: ContentItem,
        onItemClicked: ((ContentItem) -> Unit)?
    ) {
        // Throws ClassCastException for any other ContentItem type; after this line item is
        // smart-cast.
        item as MagazineDocumentViewData

        imageLoader.loadImage(
            item.cover,
            documentView,
            R.drawable.pic_placeholder_image_preview
        )

        bindDocumentSize(item)


        badgeView.isVisible = item.hasBadge
        titleView.text = item.label

        // Rebinding both buttons replaces listeners that captured an earlier item.
        bindActionMenu(item)
        bindIconButton(item)

        documentHolderView.setOnClickListener {
            onItemClicked?.invoke(item)
        }
    }

    override fun bindWithPayloads(item: ContentItem, payloads: List<Any>) {
        // Waits until the async layout has inflated, because the views touched here come from that
        // layout. Only the icon-button payload triggers work; other payloads change nothing in
        // this method.
        asyncView.whenInflated {
            item as MagazineDocumentViewData
            if (payloads.contains("icon_button_state_updated")) {
                bindIconButton(item)
            }
        }

    }

    companion object {
        /**
         * Each holder wraps a fresh InflatableFrameLayout and shares the given image loader.
         */
        fun create(context: Context, imageLoader: ImageLoader): TitledDocumentViewHolder {
            return TitledDocumentViewHolder(
                asyncView = InflatableFrameLayout(context),
                imageLoader = imageLoader
            )
        }
    }
}
