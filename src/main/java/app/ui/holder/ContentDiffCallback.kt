/*
 * Tells DiffUtil, through the AsyncListDiffer in the adapter, when two ViewData entries are the
 * same row and whether that row must be rebound. Identity is decided by concrete type plus id.
 * Contents are compared field by field for magazine lists and by equals for every other type.
 */
package app.ui.holder

import androidx.recyclerview.widget.DiffUtil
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

class ContentDiffCallback : DiffUtil.ItemCallback<ViewData>() {
  override fun areItemsTheSame(oldItem: ViewData, newItem: ViewData): Boolean {
    // Dispatches on the new item's type and requires the old item to have that same type. So a
    // magazine and a chart that share an id, say 7, still count as different rows, and the old one
    // is removed rather than rebound. The when has no else branch, so as an expression it compiles
    // only if these cases cover every ViewData subtype.
    return when (newItem) {
      is MagazineListViewData -> oldItem is MagazineListViewData && oldItem.id == newItem.id
      is CategoryListViewData -> oldItem is CategoryListViewData && oldItem.id == newItem.id
      is ChartListViewData -> oldItem is ChartListViewData && oldItem.id == newItem.id
      is TopSearchListViewData -> oldItem is TopSearchListViewData && oldItem.id == newItem.id
      is BoxedFullItemListViewData -> oldItem is BoxedFullItemListViewData && oldItem.id == newItem.id
      is BoxedLeftItemListViewData -> oldItem is BoxedLeftItemListViewData && oldItem.id == newItem.id
      is BoxedRightItemListViewData -> oldItem is BoxedRightItemListViewData && oldItem.id == newItem.id
      is RubricListViewData -> oldItem is RubricListViewData && oldItem.id == newItem.id
      is BannerViewData -> oldItem is BannerViewData && oldItem.id == newItem.id
    }
  }

  override fun areContentsTheSame(oldItem: ViewData, newItem: ViewData): Boolean {
    return if (oldItem is MagazineListViewData && newItem is MagazineListViewData) {
      compareContent(oldItem, newItem)
    } else {
      oldItem == newItem
    }
  }

  /**
   * Magazine rows are equal here when the nine listed fields match; any other field of
   * MagazineListViewData does not trigger a rebind.
   */
  private fun compareContent(
    oldItem: MagazineListViewData,
    newItem: MagazineListViewData
  ): Boolean {
    return oldItem.type == newItem.type &&
      oldItem.title == newItem.title &&
      oldItem.subtitle == newItem.subtitle &&
      oldItem.subtitleColor == newItem.subtitleColor &&
      oldItem.backgroundColor == newItem.backgroundColor &&
      oldItem.fontColor == newItem.fontColor &&
      oldItem.more == newItem.more &&
      oldItem.limitedEditions == newItem.limitedEditions &&
      oldItem.content == newItem.content
  }
}
