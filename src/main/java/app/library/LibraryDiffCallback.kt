package app.library

import androidx.recyclerview.widget.DiffUtil

class LibraryDiffCallback : DiffUtil.ItemCallback<LibraryListViewData>() {
  override fun areItemsTheSame(
    oldItem: LibraryListViewData,
    newItem: LibraryListViewData
  ): Boolean {
    // Sections are matched by type plus title, so renaming a section counts as removing one row
    // and adding another.
    return oldItem.type == newItem.type && oldItem.title == newItem.title
  }

  override fun areContentsTheSame(
    oldItem: LibraryListViewData,
    newItem: LibraryListViewData
  ): Boolean {
    // Other section data may change without a redraw, as long as no item was removed.
    return areItemsTheSame(oldItem, newItem) &&
      oldItem.subtitle == newItem.subtitle &&
      oldItem.more == newItem.more &&
      // Only worry about added items being removed, it's fine for other data to change
      newItem.items.containsAll(oldItem.items)

  }
}
