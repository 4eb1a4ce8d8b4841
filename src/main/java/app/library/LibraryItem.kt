/*
 * A sealed base for card items: it wraps a Library with a title, an enabled flag and withEnabled.
 */
package app.library

import app.list.ListItem
import com.fenrivex.model.common.data.Library

sealed class LibraryItem(open val library: Library) : ListItem {
  abstract val title: String
  abstract val isEnabled: Boolean

  abstract fun withEnabled(isEnabled: Boolean): LibraryItem
}
