/*
 * Narrows a Gson element to an array or object, returning null when it is missing or has another
 * shape instead of letting the cast throw.
 */
package app.tracking

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun optionalPartOrNull(element: JsonElement?): JsonArray? {
    return if (element != null && element.isJsonArray) {
        element.asJsonArray
    } else {
        null
    }
}

fun optionalOtherOrNull(element: JsonElement?): JsonObject? {
    return if (element != null && element.isJsonObject) {
        element.asJsonObject
    } else {
        null
    }
}
