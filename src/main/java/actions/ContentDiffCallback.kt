/*
 * Tells the differ how to match old and new content items. areItemsTheSame decides identity from
 * per-type keys, and areContentsTheSame then decides whether a matched item needs rebinding by
 * full equality. Items of different types never match.
 */
package actions

import androidx.recyclerview.widget.DiffUtil
import app.viewdata.CategoryViewData
import app.viewdata.ChartViewData
import app.viewdata.ContentItem
import app.viewdata.DocumentListItemViewData
import app.viewdata.MagazineDocumentViewData
import app.viewdata.TopSearchViewData

class ContentDiffCallback : DiffUtil.ItemCallback<ContentItem>() {
    override fun areContentsTheSame(oldItem: ContentItem, newItem: ContentItem): Boolean {
        // There is no else branch, so every ContentItem subtype needs a branch here.
        return when (newItem) {
            is MagazineDocumentViewData -> {
                // A type mismatch between old and new gives false.
                oldItem is MagazineDocumentViewData && oldItem == newItem
            }

            is CategoryViewData -> {
                oldItem is CategoryViewData && oldItem == newItem
            }

            is ChartViewData -> {
                oldItem is ChartViewData && oldItem == newItem
            }

            is TopSearchViewData -> {
                oldItem is TopSearchViewData && oldItem == newItem
            }

            is DocumentListItemViewData -> {
                oldItem is DocumentListItemViewData && oldItem == newItem
            }
        }
    }

    override fun areItemsTheSame(oldItem: ContentItem, newItem: ContentItem): Boolean {
        return when (newItem) {
            is MagazineDocumentViewData -> {
                // parentId is part of identity, so the same document under two parents counts as
                // two different items.
                oldItem is MagazineDocumentViewData && oldItem.documentId == newItem.documentId && oldItem.parentId == newItem.parentId
            }

            is CategoryViewData -> {
                oldItem is CategoryViewData && oldItem.id == newItem.id && oldItem.parentId == newItem.parentId
            }

            is ChartViewData -> {
                // Charts are identified by title, so renaming a chart group replaces it instead of
                // updating it.
                oldItem is ChartViewData && oldItem.chartTitle == newItem.chartTitle && oldItem.parentId == newItem.parentId
            }

            is TopSearchViewData -> {
                // Top-search items match on id alone, ignoring parentId.
                oldItem is TopSearchViewData && oldItem.id == newItem.id
            }

            is DocumentListItemViewData -> {
                oldItem is DocumentListItemViewData && oldItem.id == newItem.id && oldItem.parentId == newItem.parentId
            }
        }
    }
}
