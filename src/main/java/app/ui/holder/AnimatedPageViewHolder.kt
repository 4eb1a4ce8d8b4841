/*
 * Binds a BoxedRightItemListViewData row in several parts: header texts and colors, a card with a
 * badge and a cover image, two page views that loop through the entry's images as frame
 * animations, and the page texts. bind drives the whole binding. bindPageFrames sizes both page
 * views from the first image and then hands off to loadPageFrames, whose loader callbacks fill a
 * shared array and add frames once every image has arrived. onRecycled and onDetached stop both
 * animations. Badge, overlay and page-title taps all pass the whole list item to onItemClicked.
 */
package app.ui.holder

import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.fenrivex.R
import app.image.ImageLoader
import app.util.AppResources
import app.util.setBackgroundColorSafe
import app.util.setBoundsOutline
import app.util.setElevationCompat
import app.util.setTextColorSafe
import app.viewdata.BoxedRightItemListViewData
import app.viewdata.BoxedRightItemViewData
import app.viewdata.ContentItem
import app.viewdata.ViewData
import com.fenrivex.model.common.data.CoverImage

class AnimatedPageViewHolder(
    itemView: View,
    val imageLoader: ImageLoader,
    private val appResources: AppResources
) : BaseItemViewHolder(itemView) {

    companion object

    private val container: LinearLayout =
        itemView.findViewById(R.id.animated_item)

    private val cardView: CardView =
        itemView.findViewById(R.id.animated_item_cardview)

    private val titleText: TextView =
        itemView.findViewById(R.id.item_title)

    private val subtitleText: TextView =
        itemView.findViewById(R.id.item_subtitle)

    private val badgeView: View =
        itemView.findViewById(R.id.feature_badge)

    private val coverImage: ImageView =
        itemView.findViewById(R.id.feature_image1)

    private val overlayView: View =
        itemView.findViewById(R.id.feature_image)

    private val firstPageView: AppCompatImageView =
        itemView.findViewById(R.id.published_page)

    private val secondPageView: AppCompatImageView =
        itemView.findViewById(R.id.published_shadow)

    private val pageTitle: TextView =
        itemView.findViewById(R.id.page_title)

    private val pageSubtitle: TextView =
        itemView.findViewById(R.id.page_subtitle)

    private val pageNumber: TextView =
        itemView.findViewById(R.id.item_description)

    private val badgeContainer: View =
        itemView.findViewById(R.id.featured_layout)

    /**
     * Copies the image's width and height into the view's layout params, and reassigning
     * layoutParams makes the view lay out again at that size; the same view is returned.
     */
    private fun applyImageSize(image: CoverImage, imageView: ImageView): ImageView {
        val layoutParams = imageView.layoutParams
        layoutParams.width = image.width
        layoutParams.height = image.height
        imageView.layoutParams = layoutParams
        return imageView
    }

    /**
     * The tapped view v is not used, and a null onItemClicked makes the tap do nothing; the
     * overlay and page handlers below behave the same way.
     */
    private fun onBadgeClick(
        onItemClicked: ((ViewData) -> Unit)?,
        item: ViewData,
        v: View
    ) {
        onItemClicked?.invoke(item)
    }

    private fun onOverlayClick(
        onItemClicked: ((ViewData) -> Unit)?,
        item: ViewData,
        v: View
    ) {
        onItemClicked?.invoke(item)
    }

    private fun onPageClick(
        onItemClicked: ((ViewData) -> Unit)?,
        item: ViewData,
        v: View
    ) {
        onItemClicked?.invoke(item)
    }

    /**
     * Builds frame-by-frame animation using downloaded images.
     */
    private fun loadPageFrames(
        images: List<CoverImage>,
        firstPageView: AppCompatImageView,
        secondPageView: AppCompatImageView
    ) {
        // Both animations loop (isOneShot = false) and fade between frames, 200 ms in and 300 ms
        // out. They start with no frames and are filled by the loader callback below.
        val animationFirst = AnimationDrawable().apply {
            isOneShot = false
            setEnterFadeDuration(200)
            setExitFadeDuration(300)
        }

        val animationSecond = AnimationDrawable().apply {
            isOneShot = false
            setEnterFadeDuration(200)
            setExitFadeDuration(300)
        }

        // There is one slot per image, indexed like images, so frames keep list order whatever
        // order the bitmaps arrive in. A null slot marks an image still loading.
        val drawables = arrayOfNulls<BitmapDrawable>(images.size)

        images.forEachIndexed { index, image ->
            imageLoader.loadBitmapChecked(
                url = image.url,
                placeholderId = R.color.place_holder
            ) { bitmap ->
                drawables[index] = BitmapDrawable(firstPageView.resources, bitmap)

                // Frames are added only once no slot is null, that is, in the callback that fills
                // the last empty slot. Even indices go to the first view and odd ones to the
                // second, each shown for 5000 ms. With 5 images, 0, 2 and 4 loop on the first view
                // and 1 and 3 on the second; with a single image the second animation gets no
                // frames.
                if (!drawables.contains(null)) {
                    drawables.forEachIndexed { i, drawable ->
                        if (drawable != null) {
                            if (i % 2 == 0) {
                                animationFirst.addFrame(drawable, 5000)
                            } else {
                                animationSecond.addFrame(drawable, 5000)
                            }
                        }
                    }
                    // Both page views are started only after every frame has been added.
                    firstPageView.startAnimation()
                    secondPageView.startAnimation()
                }
            }
        }

        // The views get these AnimationDrawable objects now, while loads may still be pending. The
        // callback adds frames to these same objects, so no second setImageDrawable is needed.
        // With an empty images list nothing is loaded and both views hold empty animations.
        if (firstPageView.drawable != animationFirst) {
            firstPageView.setImageDrawable(animationFirst)
        }

        if (secondPageView.drawable != animationSecond) {
            secondPageView.setImageDrawable(animationSecond)
        }
    }

    /**
     * Applies sizes and initializes page animation.
     */
    private fun bindPageFrames(
        images: List<CoverImage>,
        firstPageView: AppCompatImageView,
        secondPageView: AppCompatImageView
    ) {
        // first() throws on an empty list, so sizing is skipped in that case. Both page views take
        // the first image's size, because every frame is drawn into one of these two views.
        if (images.isNotEmpty()) {
            applyImageSize(images.first(), firstPageView)
            applyImageSize(images.first(), secondPageView)
        }

        loadPageFrames(images, firstPageView, secondPageView)
    }

    /**
     * Loads main cover image.
     */
    private fun bindCover(item: BoxedRightItemViewData, imageView: ImageView) {
        // The cover comes from item.cover, not from images, and loads straight into imageView with
        // the placeholder color resource.
        imageLoader.loadImage(
            url = item.cover,
            view = imageView,
            placeholderId = R.color.place_holder
        )
    }

    /**
     * A recycled holder may be bound to another row, so both looping animations are stopped here.
     * The next bind builds new AnimationDrawables.
     */
    override fun onRecycled() {
        super.onRecycled()
        firstPageView.stopAnimation()
        secondPageView.stopAnimation()
    }

    /**
     * Detaching stops both loops as well, not only recycling.
     */
    override fun onDetached() {
        super.onDetached()
        firstPageView.stopAnimation()
        secondPageView.stopAnimation()
    }

    /**
     * All three child hooks have empty bodies, so child callbacks and the actions handler are
     * dropped; every tap in this holder goes through onItemClicked in bind.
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
        item as BoxedRightItemListViewData

        // Header
        titleText.text = item.title
        subtitleText.text = item.subtitle
        // A blank subtitle hides its view, so an empty or whitespace-only subtitle takes no space.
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
        val boxed = item as BoxedRightItemListViewData

        cardView.setBackgroundColorSafe(boxed.contentBackgroundColor,
            R.color.content_background_color
        )

        // value is the boxed entry whose badge flag, cover, images, group and texts fill the card.
        val boxedItem = boxed.value

        // Cover image
        badgeContainer.isVisible = boxedItem.hasBadge
        bindCover(boxedItem, coverImage)

        // Page animation
        bindPageFrames(boxedItem.images, firstPageView, secondPageView)
        // Only the second page view gets the page_elevation dimension as its elevation, plus
        // setBoundsOutline.
        secondPageView.setElevationCompat(
            itemView.resources.getDimension(R.dimen.page_elevation)
        )
        secondPageView.setBoundsOutline()

        // Texts
        pageTitle.text = boxedItem.group.name
        // The page title shows the group name, the page subtitle shows the entry's own title, and
        // pageNumber shows its description.
        pageSubtitle.text = boxedItem.title
        pageNumber.text = boxedItem.description

        // Actions
        badgeView.setOnClickListener {
            // Each listener passes the whole list item, not boxedItem. Listeners are set again on
            // every bind and replace the earlier ones, so a reused holder never reports a previous
            // row.
            onBadgeClick(onItemClicked, item, it)
        }

        overlayView.setOnClickListener {
            onOverlayClick(onItemClicked, item, it)
        }

        pageTitle.setOnClickListener {
            onPageClick(onItemClicked, item, it)
        }
    }
}
