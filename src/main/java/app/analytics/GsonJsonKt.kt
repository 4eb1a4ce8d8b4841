/*
 * Serializes a map to a JSON string with Gson's toJson.
 */
package app.analytics

import com.google.gson.Gson

fun Gson.toJsonString(map: Map<String, Any?>): String {
    return toJson(map)
}
