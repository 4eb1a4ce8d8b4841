/*
 * Shows one magazine document in a list row as a sized cover tile with a badge and an optional
 * toggle icon button. bindViews must run on the inflated layout before bindItem. bindItem then
 * loads the cover, sizes the tile and its container, and asks the content-actions handler whether
 * to show the icon button. A tap on the tile goes to the caller's item callback, and a tap on the
 * icon button goes to the handler's onContentHidden.
 */
package actions

import app.image.ImageLoader
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import app.list.InflatableFrameLayout
import app.viewdata.ContentItem
import app.viewdata.MagazineDocumentViewData
import com.fenrivex.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

internal class DocumentViewHolder(
    asyncView: InflatableFrameLayout,
    val imageLoader: ImageLoader
) : BaseContentViewHolder(R.layout.item_document_view, asyncView) {

    /**
     * Assigned in bindViews; reading any of these lateinit views before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var documentView: ImageView
    private lateinit var documentHolderView: View
    private lateinit var documentContainer: View
    private lateinit var badgeView: View

    private lateinit var iconButtonToggleGroup: MaterialButtonToggleGroup
    private lateinit var iconButtonView: MaterialButton

    /**
     * The tile takes the item's own width and height, but the container takes maxHeight plus a
     * spacing dimension, so tiles of different heights share one container height. For example,
     * maxHeight 300 with a spacing of 40 px gives a 340 px container. A null holder layoutParams
     * returns from the whole method and leaves the container unchanged.
     */
    private fun bindDocumentSize(magazineDocument: MagazineDocumentViewData) {
        with(documentHolderView.layoutParams) {
            if (this == null) return

            width = magazineDocument.width
            height = magazineDocument.height
            // Reassigning layoutParams, rather than only mutating them, makes the view request a
            // new layout.
            documentHolderView.layoutParams = this
            val dp16 = itemView.context.resources.getDimensionPixelSize(
                2131165446)
            with(documentContainer.layoutParams) {
                if (this == null) return

                // Container height is the maximum document height plus spacing
                height = magazineDocument.maxHeight + dp16
                documentContainer.layoutParams = this
            }
        }
    }

    /**
     * If there is no handler or getContentMenu returns null, the group is hidden and the listener
     * is cleared, so a recycled holder keeps no click action from its previous item. A null icon
     * leaves the button's current icon in place.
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

    override fun bindViews(view: View) {
        documentView = view.findViewById(R.id.documentView)
        documentHolderView = view.findViewById(R.id.documentHolderView)
        documentContainer = view.findViewById(R.id.documentContainer)
        badgeView = view.findViewById(R.id.badgeView)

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
        bindIconButton(item)
        badgeView.isVisible = item.hasBadge
        // The listener is replaced on every bind so a click reports the current item; with a null
        // callback a click does nothing.
        documentHolderView.setOnClickListener {
            onItemClicked?.invoke(item)
        }
    }

    companion object {
        /**
         * Each holder wraps a fresh InflatableFrameLayout, and the item layout reaches the base
         * class through the constructor.
         */
        fun create(context: Context, imageLoader: ImageLoader): DocumentViewHolder {
            return DocumentViewHolder(
                asyncView = InflatableFrameLayout(context),
                imageLoader = imageLoader
            )
        }
    }
}
