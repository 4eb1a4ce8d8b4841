/*
 * Maps content items to integer view types, and view types back to holders. A list adapter can
 * then call getItemViewType for each item and createViewHolder for each type. Every holder built
 * here shares the image loader given at construction.
 */
package actions

import app.image.ImageLoader
import android.view.ViewGroup
import app.viewdata.CategoryViewData
import app.viewdata.ChartViewData
import app.viewdata.ContentItem
import app.viewdata.DocumentListItemViewData
import app.viewdata.MagazineDocumentViewData
import app.viewdata.TopSearchViewData

internal class DocumentViewHolderFactory(private val imageLoader: ImageLoader) {

    /**
     * The when has no else branch, so it compiles only while every ContentItem subtype is listed;
     * adding a subtype forces a new branch here.
     */
    fun getItemViewType(item: ContentItem): Int {
        return when (item) {
            is MagazineDocumentViewData -> 0
            is CategoryViewData -> 1
            is ChartViewData -> 2
            is TopSearchViewData -> 3
            is DocumentListItemViewData -> -1
        }
    }

    /**
     * Types 1, 2 and 3 map to their own holders; every other value gets a document holder, titled
     * or not depending on withTitle.
     */
    fun createViewHolder(parent: ViewGroup, itemViewType: Int, withTitle: Boolean): BaseContentViewHolder {
        return when (itemViewType) {
            1 -> CategoryViewHolder.create(parent.context, imageLoader)
            3 -> TopSearchItemViewHolder.create(parent.context, imageLoader)
            2 -> ChartGroupViewHolder.create(parent.context, imageLoader)
            else -> createDocumentHolder(parent, withTitle)
        }
    }

    private fun createDocumentHolder(parent: ViewGroup, withTitle: Boolean): BaseContentViewHolder {
        val context = parent.context
        return if (withTitle) {
            TitledDocumentViewHolder.create(context, imageLoader)
        } else {
            DocumentViewHolder.create(context, imageLoader)
        }
    }

}
