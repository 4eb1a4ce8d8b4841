/*
 * Shows a category tile. Once the async layout has inflated, the card, image and name views are
 * cached. On each bind the tile shows the category's adjusted name and loads its image with a
 * placeholder colour. Card clicks are routed to the supplied item callback.
 */
package actions

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.card.MaterialCardView
import com.fenrivex.R
import app.image.ImageLoader
import app.list.InflatableFrameLayout
import app.viewdata.CategoryViewData
import app.viewdata.ContentItem

class CategoryViewHolder(
    asyncView: InflatableFrameLayout,
    val imageLoader: ImageLoader
) : BaseContentViewHolder(R.layout.single_item_category_layout, asyncView) {

    private lateinit var categoryHolderView: MaterialCardView
    private lateinit var categoryImageView: AppCompatImageView
    private lateinit var categoryNameView: AppCompatTextView

    override fun bindViews(view: View) {
        with(view) {
            categoryHolderView = findViewById(R.id.category_holder_view)
            categoryImageView = findViewById(R.id.category_image_view)
            categoryNameView = findViewById(R.id.category_name_view)
        }
    }

    override fun bindItem(item: ContentItem, onItemClicked: ((ContentItem) -> Unit)?) {
        // The cast throws for any ContentItem that is not a CategoryViewData.
        val category = item as CategoryViewData
        with(category) {
            // The callback is read when the click happens, so a null callback makes the click do
            // nothing.
            categoryHolderView.setOnClickListener { onItemClicked?.invoke(item) }
            categoryNameView.text = adjustedName
            imageLoader.loadImage(image, categoryImageView, R.color.image_placeholder)
        }
    }

    companion object {
        /**
         * Each holder gets its own new InflatableFrameLayout as the async inflation container.
         */
        fun create(context: Context, imageLoader: ImageLoader): CategoryViewHolder {
            return CategoryViewHolder(
                asyncView = InflatableFrameLayout(context),
                imageLoader = imageLoader
            )
        }
    }
}
