/*
 * Turns one boxed-list result into typed boxed sections, one per usable entry, ordered full, then
 * left, then right. Each entry's type string picks the section class to build and the result
 * subtype its item is cast to. The list's id, colors and more-info come from the outer result and
 * are copied into every section, while item colors come from the entry.
 */
package app.dto

import com.fenrivex.model.common.data.BoxedFullItemList
import com.fenrivex.model.common.data.BoxedLeftItemList
import com.fenrivex.model.common.data.BoxedList
import com.fenrivex.model.common.data.BoxedListItem
import com.fenrivex.model.common.data.BoxedRightItemList
import com.fenrivex.model.common.data.emptyColor

/**
 * Sort rank: full 0, left 1, right 2, anything else 3; lower ranks come first.
 */
private fun BoxedList<out BoxedListItem>.typeCode(): Int =
    when (this) {
        is BoxedFullItemList -> 0
        is BoxedLeftItemList -> 1
        is BoxedRightItemList -> 2
        else -> 3
    }

fun BoxedListResult.toBoxedLists(): List<BoxedList<out BoxedListItem>> {
    /*
    *         //order:
        //1.  boxed-full
        //2.  boxed-left
        //3.  boxed-right
    * */
    val list: MutableList<BoxedList<out BoxedListItem>> = mutableListOf()
    // Null entries are skipped, and a null items list gives an empty result; an entry whose type
    // is none of the three strings, or whose item is null, adds nothing.
    items?.filterNotNull()?.forEach { boxedItemResult ->
        if (boxedItemResult.type == "boxed-left" && boxedItemResult.item != null) {
            // The !! on type cannot throw because the check above matched it to a literal; the
            // cast expects a boxed-left item to be a BoxedLeftItemListResult and throws otherwise.
            list += BoxedLeftItemList(
                id = id ?: -1,
                type = boxedItemResult.type!!,
                title = boxedItemResult.title ?: "",
                item = (boxedItemResult.item as BoxedLeftItemListResult).toBoxedLeftItem(),
                itemBackgroundColor = boxedItemResult.backgroundColor?.toColor() ?: emptyColor(),
                backgroundColor = backgroundColor?.toColor() ?: emptyColor(),
                fontColor = fontColor?.toColor() ?: emptyColor(),
                subtitleColor = subtitleColor?.toColor() ?: emptyColor(),
                subtitle = boxedItemResult.subtitle,
                more = more?.toMoreInfo()
            )
        } else if (boxedItemResult.type == "boxed-right" && boxedItemResult.item != null) {
            list += BoxedRightItemList(
                id = id ?: -1,
                type = boxedItemResult.type!!,
                title = boxedItemResult.title ?: "",
                item = (boxedItemResult.item as BoxedRightItemListResult).toBoxedRightItem(),
                itemBackgroundColor = boxedItemResult.backgroundColor?.toColor() ?: emptyColor(),
                backgroundColor = backgroundColor?.toColor() ?: emptyColor(),
                fontColor = fontColor?.toColor() ?: emptyColor(),
                subtitleColor = subtitleColor?.toColor() ?: emptyColor(),
                subtitle = boxedItemResult.subtitle,
                more = more?.toMoreInfo()
            )
        } else if (boxedItemResult.type == "boxed-full" && boxedItemResult.item != null) {
            // Only full sections carry the entry's font and subtitle colors as well as its
            // background color.
            list += BoxedFullItemList(
                id = id ?: -1,
                type = boxedItemResult.type!!,
                title = boxedItemResult.title ?: "",
                item = (boxedItemResult.item as BoxedFullItemListResult).toBoxedFullItem(),
                itemBackgroundColor = boxedItemResult.backgroundColor?.toColor() ?: emptyColor(),
                itemFontColor = boxedItemResult.fontColor?.toColor() ?: emptyColor(),
                itemSubtitleColor = boxedItemResult.subtitleColor?.toColor() ?: emptyColor(),
                backgroundColor = backgroundColor?.toColor() ?: emptyColor(),
                fontColor = fontColor?.toColor() ?: emptyColor(),
                subtitleColor = subtitleColor?.toColor() ?: emptyColor(),
                subtitle = boxedItemResult.subtitle,
                more = more?.toMoreInfo()
            )
        }
    }

    // sortedBy is stable, so sections of the same type keep their input order; for example,
    // entries right A, full B, right C become B, A, C.
    return list.sortedBy { it.typeCode() }
}
