/*
 * Maps each row of view data to an integer view type and each view type to a holder with its
 * inflated layout. getItemViewType picks the type from the data's class, and createViewHolder
 * turns that type back into a holder. The two calls must agree on the constants in the companion
 * object. withTitle only reaches the fallback carousel holder.
 */
package app.ui.holder

import com.fenrivex.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.image.ImageLoader
import app.util.AppResources
import app.viewdata.BannerViewData
import app.viewdata.BoxedFullItemListViewData
import app.viewdata.BoxedLeftItemListViewData
import app.viewdata.BoxedRightItemListViewData
import app.viewdata.CategoryListViewData
import app.viewdata.ChartListViewData
import app.viewdata.MagazineListViewData
import app.viewdata.RubricListViewData
import app.viewdata.TopSearchListViewData
import app.viewdata.ViewData

internal class ItemViewHolderFactory(
    private val imageLoader: ImageLoader,
    private val appResources: AppResources
) {

    private fun resolveRubricViewType(item: RubricListViewData): Int =
        if (item.isReflow) TYPE_TITLED_RUBRICS else TYPE_RUBRICS

    fun createViewHolder(
        parent: ViewGroup,
        itemViewType: Int,
        withTitle: Boolean
    ): BaseItemViewHolder {
        // Any type without a branch falls through to CarouselViewHolder; that includes TYPE_AD
        // (0), which getItemViewType returns for MagazineListViewData, so magazine rows get the
        // plain carousel.
        return when (itemViewType) {
            TYPE_CAROUSEL -> ArticleCarouselViewHolder(
                inflateItemView(parent, R.layout.item_article_carousel),
                imageLoader,
                appResources
            )
            TYPE_CHILD_CAROUSEL -> ChildCarouselViewHolder(
                inflateItemView(parent, R.layout.item_child_carousel),
                imageLoader,
                appResources
            )
            TYPE_MULTI_COVER -> MultiCoverViewHolder(
                inflateItemView(parent, R.layout.item_multi_cover),
                imageLoader,
                appResources
            )
            TYPE_ANIMATED_PAGE -> AnimatedPageViewHolder(
                inflateItemView(parent, R.layout.item_animated_page),
                imageLoader,
                appResources
            )
            TYPE_BOOK_ATTACHMENT -> BookCardViewHolder(
                inflateItemView(parent, R.layout.item_book_attachment),
                imageLoader,
                appResources
            )
            TYPE_BANNER -> TitleButtonViewHolder(
                inflateItemView(parent, R.layout.item_title_button),
                imageLoader,
                appResources
            )
            TYPE_RUBRICS -> RubricsViewHolder(
                inflateItemView(parent, R.layout.item_rubrics),
                imageLoader,
                appResources
            )
            TYPE_TITLED_RUBRICS -> TitledRubricsViewHolder(
                inflateItemView(parent, R.layout.item_titled_rubrics),
                imageLoader,
                appResources
            )
            // Shares item_carousel with the fallback branch but uses a different holder class.
            TYPE_SEARCH_CAROUSEL -> CarouselViewHolder2(
                inflateItemView(parent, R.layout.item_carousel),
                imageLoader,
                appResources
            )
            else -> CarouselViewHolder(
                inflateItemView(parent, R.layout.item_carousel),
                imageLoader,
                withTitle,
                appResources
            )
        }
    }

    private fun inflateItemView(parent: ViewGroup, @LayoutRes layoutRes: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

    fun getItemViewType(item: ViewData): Int {
        // The when has no else branch, so the compiler requires every ViewData subtype to be
        // covered; a new subtype forces a branch here. Example: a RubricListViewData with isReflow
        // true yields 8, which createViewHolder turns into TitledRubricsViewHolder.
        return when (item) {
            is BannerViewData -> TYPE_BANNER
            is RubricListViewData -> resolveRubricViewType(item)
            is MagazineListViewData -> TYPE_AD
            is CategoryListViewData -> TYPE_CAROUSEL
            is ChartListViewData -> TYPE_CHILD_CAROUSEL
            is BoxedLeftItemListViewData -> TYPE_MULTI_COVER
            is BoxedRightItemListViewData -> TYPE_ANIMATED_PAGE
            is BoxedFullItemListViewData -> TYPE_BOOK_ATTACHMENT
            is TopSearchListViewData -> TYPE_SEARCH_CAROUSEL
        }
    }

    /**
     * Values must stay distinct, because createViewHolder matches on them; order of declaration
     * does not matter.
     */
    companion object {
        const val TYPE_AD = 0
        const val TYPE_CAROUSEL = 1
        const val TYPE_SEARCH_CAROUSEL = 9
        const val TYPE_CHILD_CAROUSEL = 2
        const val TYPE_MULTI_COVER = 3
        const val TYPE_ANIMATED_PAGE = 4
        const val TYPE_BOOK_ATTACHMENT = 5
        const val TYPE_BANNER = 6
        const val TYPE_RUBRICS = 7
        const val TYPE_TITLED_RUBRICS = 8
    }
}
