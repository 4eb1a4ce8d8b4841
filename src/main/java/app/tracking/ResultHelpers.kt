package app.tracking

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonElement.optionalPartOrNull(): JsonArray? {
    // Presence is checked first so an unset section reads as null.
    return if (this.isJsonArray) {
        this.asJsonArray
    } else {
        null
    }
}

fun JsonElement.optionalOtherOrNull(): JsonObject? {
    return if (this.isJsonObject) {
        this.asJsonObject
    } else {
        null
    }
}
