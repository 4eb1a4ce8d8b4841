/*
 * Gson deserializer that reads a boxed content item from a JSON object. The "type" string picks
 * the class used for the nested "item": "boxed-full", "boxed-left" and "boxed-right" each map to
 * their own result class, and any other type yields null. In the three known cases the shared
 * builder fills the title, subtitle and three colours from the outer object and stores the type
 * string. A missing object, type or context throws JsonParseException.
 */
package com.fenrivex

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import app.dto.BaseItemResult
import app.dto.BoxedFullItemListResult
import app.dto.BoxedItemResult
import app.dto.BoxedLeftItemListResult
import app.dto.BoxedRightItemListResult
import app.dto.ColorResult
import java.lang.reflect.Type

class BoxedItemResultDeserializer : JsonDeserializer<BoxedItemResult> {

    /**
     * "title" must be present and non-null. "subtitle" may be absent or JSON null. The colour keys
     * must exist, but may hold JSON null, which gives a null ColorResult.
     */
    private fun buildBoxedItem(json: JsonObject, context: JsonDeserializationContext, item: BaseItemResult?, type: String) =
        BoxedItemResult(
            item = item,
            title = json["title"].asString,
            subtitle = json["subtitle"]?.takeIf { !it.isJsonNull }?.asString,
            type = type,
            backgroundColor = json["background_color"].let { if (it.isJsonNull) null else context.deserialize<ColorResult>(it, ColorResult::class.java) },
            fontColor = json["font_color"].let { if (it.isJsonNull) null else context.deserialize<ColorResult>(it, ColorResult::class.java) },
            subtitleColor = json["subtitle_color"].let { if (it.isJsonNull) null else context.deserialize<ColorResult>(it, ColorResult::class.java) }
        )

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BoxedItemResult? {
        val element = json?.asJsonObject
        val type = element?.get("type")
        // A null context makes parsing fail here along with a missing "type", so the branches
        // below can use element, type and context without null checks.
        if (element == null || type == null || context == null)
            throw JsonParseException("Unable to parse content list result. CAUSE: 'type' == null")

        // An unrecognised type returns null instead of throwing, so callers must accept a null
        // BoxedItemResult.
        return when (type.asString) {
            "boxed-full" -> {
                // The "item" key must be present. A JSON null item is passed on as a null item, so
                // {"type":"boxed-left","item":null,...} still yields a BoxedItemResult with item
                // null and type "boxed-left". The two branches below follow the same pattern.
                element.get("item")
                    .takeIf { !it.isJsonNull }
                    ?.let { jsonElement ->
                        context.deserialize<BoxedFullItemListResult?>(jsonElement, BoxedFullItemListResult::class.java)
                    }
                    .let { buildBoxedItem(element, context, it, type.asString) }
            }

            "boxed-left" -> {
                element.get("item")
                    .takeIf { !it.isJsonNull }
                    ?.let { jsonElement ->
                        context.deserialize<BoxedLeftItemListResult?>(jsonElement, BoxedLeftItemListResult::class.java)
                    }
                    .let { buildBoxedItem(element, context, it, type.asString) }
            }

            "boxed-right" -> {
                element.get("item")
                    .takeIf { !it.isJsonNull }
                    ?.let { jsonElement ->
                        context.deserialize<BoxedRightItemListResult?>(jsonElement, BoxedRightItemListResult::class.java)
                    }
                    .let { buildBoxedItem(element, context, it, type.asString) }
            }

            else -> null
        }
    }
}
