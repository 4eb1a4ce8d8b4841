/*
 * Binds a book card list entry: it fills the title, subtitle, colours, cover and badge from a
 * BoxedFullItemListViewData and its single value card, and routes clicks on several areas to the
 * same item callback. The cover pages are shown by two image views. Both views are sized from the
 * first page image. The page bitmaps are then loaded asynchronously and split between two looping
 * AnimationDrawables, which start only after every bitmap has arrived. Recycling or detaching the
 * holder stops both page animations.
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
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.fenrivex.R
import app.image.ImageLoader
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppResources
import app.util.setBackgroundColorSafe
import app.util.setBoundsOutline
import app.util.setElevationCompat
import app.util.setTextColorSafe
import app.viewdata.BoxedFullItemListViewData
import app.viewdata.BoxedFullItemViewData
import app.viewdata.ContentItem
import app.viewdata.ViewData
import app.viewdata.coverImageOrDefault
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.fenrivex.model.common.data.CoverImage

/**
 * The card has no nested child list, so the child click, child action and actions-handler hooks
 * from the base holder are left as no-ops.
 */
class BookCardViewHolder(
    itemView: View,
    val imageLoader: ImageLoader,
    val appResources: AppResources,
) : BaseItemViewHolder(itemView) {

    private val contentContainer = itemView.findViewById<LinearLayout>(R.id.content_parent)

    private val cardView = itemView.findViewById<MaterialCardView>(R.id.cover_card)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.subtitle)

    private val coverOverlay = itemView.findViewById<View>(R.id.cover_overlay)
    private val coverImage = itemView.findViewById<ImageView>(R.id.image)
    private val detailsArea = itemView.findViewById<View>(R.id.constraint_content)
    private val firstPageView = itemView.findViewById<AppCompatImageView>(R.id.image_page14)
    private val secondPageView = itemView.findViewById<AppCompatImageView>(R.id.image_page04)
    private val authorView = itemView.findViewById<TextView>(R.id.author)
    private val publisherView = itemView.findViewById<TextView>(R.id.publisher)
    private val readButton = itemView.findViewById<MaterialButton>(R.id.read_button)
    private val badgeView = itemView.findViewById<View>(R.id.new_badge)

    companion object {}

    override fun setOnChildActionClicked(onChildActionClicked: ((BaseContentViewHolder, ContentItem) -> Unit)?) {
    }

    override fun setOnChildClicked(onChildClicked: ((ContentItem) -> Unit)?) {
    }

    override fun setChildContentActionsHandler(childContentActionsHandler: ContentActionsHandler?) {
    }

    /**
     * Throws ClassCastException unless the item is a BoxedFullItemListViewData. Each colour setter
     * gets the item's colour plus a resource fallback.
     */
    override fun bind(item: ViewData, onItemClicked: ((ViewData) -> Unit)?) {
        item as BoxedFullItemListViewData

        titleView.text = item.title
        subtitleView.text = item.subtitle
        // Blankness is checked on the view's text after assignment, so a blank or empty subtitle
        // collapses the view and frees its space.
        val hasSubtitle = subtitleView.text.isNotBlank()
        subtitleView.isGone = !hasSubtitle

        readButton.text = appResources.getString(
            TranslationNames.getTranslationName(StringKey.general_read_now_button)
        )


        titleView.setTextColorSafe(item.fontColor, R.color.color_on_background)

        contentContainer.setBackgroundColorSafe(item.backgroundColor,
            R.color.color_surface
        )

        subtitleView.setTextColorSafe(item.subtitleColor, R.color.color_on_surface)


        item as BoxedFullItemListViewData
        // Both badge branches set visibility explicitly, so a recycled holder never keeps the
        // previous card's badge state.
        item.value.let { card ->
            if (card.hasBadge) {
                badgeView.isVisible = true
            } else {
                badgeView.isGone = true
            }

            cardView.setBackgroundColorSafe(item.contentBackgroundColor, R.color.color_surface_card)
            authorView.setTextColorSafe(item.contentFontColor, R.color.color_on_background)
            publisherView.setTextColorSafe(item.contentSubtitleColor, R.color.color_on_background)
            loadCover(card, coverImage)

            showCoverPages(
                card.images,
                firstPageView,
                secondPageView
            )

            // The elevation is read from a dimension resource and applied only to the second page
            // view, which raises it above the first.
            secondPageView.setElevationCompat(itemView.resources.getDimension(R.dimen.content_elevation_pages)
            )
            secondPageView.setBoundsOutline()

            authorView.text = card.group.name
            publisherView.text = card.description

            // The overlay, details area, author and read button all report the same outer item, so
            // the caller cannot tell which area was tapped.
            coverOverlay.setOnClickListener {
                onItemClicked?.invoke(item)
            }
            detailsArea.setOnClickListener {
                onItemClicked?.invoke(item)
            }


            authorView.setOnClickListener {
                onItemClicked?.invoke(item)
            }

            readButton.setOnClickListener {
                onItemClicked?.invoke(item)
            }
        }
    }

    /**
     * Copies the image's width and height straight into the view's layout params. Re-assigning the
     * params makes the view lay itself out again with the new size.
     */
    private fun applyCoverSize(
        image: CoverImage,
        imageView: ImageView,
    ) {
        val params = imageView.layoutParams
        params.width = image.width
        params.height = image.height
        imageView.layoutParams = params
    }

    // Loads all page images and, once every one is ready, splits them alternately into two cross-fading animations.
    private fun loadCoverPages(
        images: List<CoverImage>,
        firstPageView: AppCompatImageView,
        secondPageView: AppCompatImageView
    ) {
        val animation01 = AnimationDrawable()
        animation01.isOneShot = false
        animation01.setEnterFadeDuration(200)
        animation01.setExitFadeDuration(300)

        val animation02 = AnimationDrawable()
        animation02.isOneShot = false
        animation02.setEnterFadeDuration(200)
        animation02.setExitFadeDuration(300)
        val drawables = arrayOfNulls<BitmapDrawable>(images.size)
        images.forEachIndexed { index, coverData ->
            imageLoader.loadBitmapChecked(
                coverData.url,
                R.color.color_placeholder_surface
            ) { bitmap ->
                drawables[index] = bitmap.toDrawable(firstPageView.resources)
                // This check runs in every callback, but it only passes in the callback that fills
                // the last empty slot. Frames are therefore added once, in image-list order and
                // not in load order.
                if (null !in drawables) {
                    var count = 0
                    drawables.forEach { drawable ->
                        drawable?.let {
                            // Even indices go to the first animation and odd ones to the second.
                            // With five images, indices 0, 2 and 4 give the first view three
                            // frames and indices 1 and 3 give the second view two, each shown for
                            // 5000 ms.
                            if (count % 2 == 0) {
                                animation01.addFrame(it, 5000)
                            } else {
                                animation02.addFrame(it, 5000)
                            }
                        }
                        count++
                    }
                    firstPageView.startAnimation()
                    secondPageView.startAnimation()
                }
            }
        }
        // The animations are attached right away, before any frames exist, so the views hold them
        // while the bitmaps load.
        if (firstPageView.drawable != animation01) {
            firstPageView.setImageDrawable(animation01)
        }
        if (secondPageView.drawable != animation02) {
            secondPageView.setImageDrawable(animation02)
        }
    }

    private fun showCoverPages(
        images: List<CoverImage>,
        firstPageView: AppCompatImageView,
        secondPageView: AppCompatImageView,
    ) {
        // Both page views take the size of the first image only. With an empty list the sizes are
        // left as they were, and the loader gets no images.
        if (images.isNotEmpty()) {
            applyCoverSize(images.first(), firstPageView)
            applyCoverSize(images.first(), secondPageView)
        }

        loadCoverPages(images, firstPageView, secondPageView)

    }

    /**
     * coverImageOrDefault supplies the cover entry. The placeholder colour is shown while the
     * image loads.
     */
    private fun loadCover(
        item: BoxedFullItemViewData,
        imageView: ImageView
    ) {
        val cover = item.coverImageOrDefault()
        imageLoader.loadImage(cover.url, imageView, R.color.color_placeholder_surface)
    }

    /**
     * Stops the looping page animations so a holder that is being reused does not keep cycling the
     * previous card's pages.
     */
    override fun onRecycled() {
        super.onRecycled()
        firstPageView.stopAnimation()
        secondPageView.stopAnimation()
    }

    override fun onDetached() {
        super.onDetached()
        firstPageView.stopAnimation()
        secondPageView.stopAnimation()
    }
}
