package app.prefs.migrations

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The element as a JSON object, or null when it is missing or of another kind.
 */
internal fun optionalOtherOrNull(element: JsonElement?): JsonObject? =
    if (element != null && element.isJsonObject) element.asJsonObject else null

/**
 * The element as a JSON array, or null when it is missing or of another kind.
 */
internal fun optionalPartOrNull(element: JsonElement?): JsonArray? =
    if (element != null && element.isJsonArray) element.asJsonArray else null
