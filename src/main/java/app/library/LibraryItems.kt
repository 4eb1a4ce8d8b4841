/*
 * Extension functions wrap a Library in one of four card item types, each passing the library
 * straight to that type's constructor.
 */
package app.library

import com.fenrivex.model.common.data.Library

fun Library.toListItem(): FollowsItemViewData = FollowsItemViewData(library = this)
fun Library.toGridItem(): FavoritesItemViewData = FavoritesItemViewData(library = this)
fun Library.toCarouselItem(): BookmarksItemViewData = BookmarksItemViewData(library = this)
fun Library.toCompactItem(): HiddenTitlesItemViewData = HiddenTitlesItemViewData(library = this)
