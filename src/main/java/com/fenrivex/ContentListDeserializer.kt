/*
 * Gson deserializer that picks a concrete content-list class from the "presentation" field. It
 * compares that field with ShelfStyle presentation values and passes the whole object back to the
 * context as a chart list, category list, boxed list or document list. Unknown presentations give
 * null. A missing field or context throws JsonParseException.
 */
package com.fenrivex

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import app.core.ShelfStyle
import app.dto.BoxedListResult
import app.dto.BoxedResult
import app.dto.CategoryListResult
import app.dto.ChartListResult
import app.dto.DocumentListResult
import java.lang.reflect.Type

class ContentListDeserializer : JsonDeserializer<BoxedResult> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): BoxedResult? {
        val element = json?.asJsonObject
        val type = element?.get("presentation")
        // A null json also ends up here, because a null element leaves type null.
        if (type == null || context == null)
            throw JsonParseException("Unable to parse content list result. CAUSE: 'type' == null")

        return when {
            type.asString == ShelfStyle.TOP_CHART.presentation -> {
                context.deserialize(element, ChartListResult::class.java)
            }

            type.asString == ShelfStyle.CATEGORIES.presentation -> {
                context.deserialize(element, CategoryListResult::class.java)
            }

            type.asString == ShelfStyle.BOXED.presentation -> {
                context.deserialize(element, BoxedListResult::class.java)
            }

            // Carousel and animated presentations share one result class, so both decode to
            // DocumentListResult.
            type.asString == ShelfStyle.CAROUSEL.presentation ||
                    type.asString == ShelfStyle.ANIMATED.presentation -> {
                context.deserialize(element, DocumentListResult::class.java)
            }

            else -> null
        }
    }

}
