/*
 * One library section: its type, header texts, optional see-all info and cards.
 */
package app.library

import com.fenrivex.model.common.data.LibraryType
import com.fenrivex.model.common.data.MoreInfo

data class LibraryListViewData(
  val type: LibraryType,
  val title: String,
  val subtitle: String?,
  val more: MoreInfo?,
  val items: List<LibraryItem>
)
