/*
 * Builds a BoxedLeftItem from a result, defaulting missing text to "", id to -1 and images to
 * empty.
 */
package app.dto

import com.fenrivex.model.common.data.BoxedLeftItem

fun BoxedLeftItemListResult.toBoxedLeftItem(): BoxedLeftItem {

    return (
        BoxedLeftItem(
            description = description?:"",
            id = id?:-1,
            images = images?: emptyList(),
            name = name?:""
        )
            )
}
