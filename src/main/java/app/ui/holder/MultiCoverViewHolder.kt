/*
 * Binds a BoxedLeftItemListViewData row in three parts: header texts and colors, a card with up to
 * six cover pages, and a footer with the entry's title and description. Each cover slot pairs a
 * MaterialCardView with an ImageView. bindPage shows, sizes and loads a slot only when the entry
 * has an image at that index, and hides it otherwise. bind calls bindPage for slots 0 to 5 in
 * order, so images past the sixth are never shown. Taps on the footer title and the footer layout
 * both pass the whole list item to onItemClicked.
 */
package app.ui.holder

import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.fenrivex.R
import app.image.ImageLoader
import app.util.AppResources
import app.util.setBackgroundColorSafe
import app.util.setTextColorSafe
import app.viewdata.BoxedLeftItemListViewData
import app.viewdata.BoxedLeftItemViewData
import app.viewdata.ContentItem
import app.viewdata.ViewData
import com.google.android.material.card.MaterialCardView
import com.fenrivex.model.common.data.CoverImage

class MultiCoverViewHolder(
    itemView: View,
    val imageLoader: ImageLoader,
    private val appResources: AppResources
) : BaseItemViewHolder(itemView) {

    companion object

    // Containers
    private val container: LinearLayout = itemView.findViewById(R.id.multi_item_item)
    private val cardView: CardView = itemView.findViewById(R.id.multi_item_cardview)

    // Header texts
    private val titleText: TextView = itemView.findViewById(R.id.item_title)
    private val subtitleText: TextView = itemView.findViewById(R.id.item_subtitle)

    // Cover images
    private val page1View: ImageView = itemView.findViewById(R.id.cover_first)
    private val page2View: ImageView = itemView.findViewById(R.id.cover_2)
    private val page3View: ImageView = itemView.findViewById(R.id.cover_3)
    private val page4View: ImageView = itemView.findViewById(R.id.cover_4)
    private val page5View: ImageView = itemView.findViewById(R.id.cover_5)
    private val page6View: ImageView = itemView.findViewById(R.id.cover_6)

    // Cover cards (used to apply image size)
    private val pageCard1: MaterialCardView = itemView.findViewById(R.id.cv_cover_1)
    private val pageCard2: MaterialCardView = itemView.findViewById(R.id.cv_cover_2)
    private val pageCard3: MaterialCardView = itemView.findViewById(R.id.cv_cover_3)
    private val pageCard4: MaterialCardView = itemView.findViewById(R.id.cv_cover_4)
    private val pageCard5: MaterialCardView = itemView.findViewById(R.id.cv_cover_5)
    private val pageCard6: MaterialCardView = itemView.findViewById(R.id.cv_cover_6)

    // Footer
    private val footerView: View = itemView.findViewById(R.id.serie_layout)
    private val footerTitle: TextView = itemView.findViewById(R.id.serie_title)
    private val footerSubtitle: TextView = itemView.findViewById(R.id.item_description)

    /**
     * Applies the size of a cover image to a card container.
     */
    private fun applyImageSize(image: CoverImage, cardView: MaterialCardView) {
        // The card takes the image's width and height, not the ImageView, and reassigning
        // layoutParams makes the card lay out again at that size.
        val params = cardView.layoutParams
        params.width = image.width
        params.height = image.height
        cardView.layoutParams = params
    }

    /**
     * The tapped view v is not used, and a null onItemClicked makes the tap do nothing;
     * onFooterClick works the same way.
     */
    private fun onTitleClick(
        onItemClicked: ((ViewData) -> Unit)?,
        item: ViewData,
        v: View
    ) {
        onItemClicked?.invoke(item)
    }

    private fun onFooterClick(
        onItemClicked: ((ViewData) -> Unit)?,
        item: ViewData,
        v: View
    ) {
        onItemClicked?.invoke(item)
    }

    /**
     * Binds a single cover page if available in ViewData
     */
    private fun bindPage(
        item: BoxedLeftItemViewData,
        index: Int,
        card: MaterialCardView,
        imageView: ImageView
    ) {
        // Pages beyond the image list are hidden, so with 4 images cards 1 to 4 are bound and
        // cards 5 and 6 are not shown.
        card.isVisible = item.images.size > index
        // A hidden slot is not loaded, and its ImageView keeps whatever image it held before.
        if (item.images.size > index) {
            val image = item.images[index]
            applyImageSize(image, card)

            // Loads the image's url into the slot's ImageView; the slot's size comes from the
            // card, which was set just above.
            imageLoader.loadImage(
                url = image.url,
                view = imageView,
                placeholderId = R.color.place_holder
            )
        }
    }

    /**
     * All three child hooks have empty bodies, so child callbacks and the actions handler are
     * dropped.
     */
    override fun setOnChildActionClicked(onChildActionClicked: ((BaseContentViewHolder, ContentItem) -> Unit)?) {}

    override fun setOnChildClicked(onChildClicked: ((ContentItem) -> Unit)?) {}

    override fun setChildContentActionsHandler(childContentActionsHandler: ContentActionsHandler?) {}

    override fun bind(
        item: ViewData,
        onItemClicked: ((ViewData) -> Unit)?
    ) {
        // This cast throws ClassCastException for any other ViewData type and smart-casts item for
        // the rest of bind.
        item as BoxedLeftItemListViewData

        // Header
        titleText.text = item.title
        subtitleText.text = item.subtitle
        // A blank subtitle hides its view, so it takes no space.
        subtitleText.isVisible = subtitleText.text.isNotBlank()

        container.setBackgroundColorSafe(item.backgroundColor,
            R.color.brand_background_color
        )

        titleText.setTextColorSafe(item.fontColor,
            R.color.font_color
        )

        subtitleText.setTextColorSafe(item.subtitleColor,
            R.color.sub_font_color
        )

        // Card content
        val boxed = item as BoxedLeftItemListViewData

        cardView.setBackgroundColorSafe(boxed.contentBackgroundColor,
            R.color.content_background_color
        )

        // boxed.value supplies the images and the footer texts for the card.
        val boxedItem = boxed.value

        // Cover pages
        bindPage(boxedItem, 0, pageCard1, page1View)
        // Slot n reads images[n], and each call is independent, so a shorter list leaves the later
        // cards hidden.
        bindPage(boxedItem, 1, pageCard2, page2View)
        bindPage(boxedItem, 2, pageCard3, page3View)
        bindPage(boxedItem, 3, pageCard4, page4View)
        bindPage(boxedItem, 4, pageCard5, page5View)
        bindPage(boxedItem, 5, pageCard6, page6View)

        // Footer
        footerTitle.text = boxedItem.title
        // The footer shows the entry's own title and description, while the header above uses the
        // list item's title and subtitle.
        footerSubtitle.text = boxedItem.description

        // Actions
        footerTitle.setOnClickListener {
            // Both listeners report the list item itself. They are set again on every bind and
            // replace the earlier ones, so a reused holder never reports a previous row.
            onTitleClick(onItemClicked, item, it)
        }

        footerView.setOnClickListener {
            onFooterClick(onItemClicked, item, it)
        }
    }
}
