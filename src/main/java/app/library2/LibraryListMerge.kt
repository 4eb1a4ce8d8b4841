/*
 * Appends a fetched page's items after the cached ones and keeps the new page's metadata; with
 * nothing cached, the new page is stored as is.
 */
package app.library2

import app.cache.ExpiringState
import app.dto.ApiMetaData
import com.fenrivex.model.common.data.LibraryList

fun ExpiringState<LibraryList>.mergeLibraryList(apiMetaData: ApiMetaData<LibraryList>) {
  if (hasData()) {
    val data = getData().value
    val items = ArrayList(data.items)
    items.addAll(apiMetaData.value.items)

    update(apiMetaData.copy(value = data.copy(items = items)))
  } else {
    update(apiMetaData)
  }
}
