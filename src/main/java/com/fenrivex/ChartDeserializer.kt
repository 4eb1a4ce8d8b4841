/*
 * Gson deserializer for chart results. It drops boolean entries from the "items" array, then reads
 * type, title, the remaining items as MagazineDocumentResult objects and the background colour. A
 * null json or context leaves the matching fields null.
 */
package com.fenrivex

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import app.dto.ChartResult
import app.dto.ColorResult
import app.dto.MagazineDocumentResult
import java.lang.reflect.Type

class ChartDeserializer : JsonDeserializer<ChartResult> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ChartResult {
        // Safe calls mean a null json yields a ChartResult whose fields are all null, while a
        // non-object element throws from asJsonObject.
        val chartJson = json?.asJsonObject
        // boolean primitives in the item array are not documents
        chartJson?.getAsJsonArray("items")?.removeAll { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }
        // Items are read only after the filter edits the tree in place, so [doc, false, doc] comes
        // out as two documents.
        return ChartResult(
            type = chartJson?.get("type")?.asString,
            title = chartJson?.get("title")?.asString,
            items = context?.deserialize(chartJson?.get("items"), object : TypeToken<List<MagazineDocumentResult>>() {}.type),
            backgroundColor = context?.deserialize(chartJson?.get("background_color"), object : TypeToken<ColorResult>() {}.type),
        )
    }
}
