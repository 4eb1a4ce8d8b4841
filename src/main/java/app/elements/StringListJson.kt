package app.elements

import com.google.gson.GsonBuilder

/**
 * Builds a new Gson on each call, configured as leniently as the loaders.
 */
fun List<String>.toJson(): String {
    return GsonBuilder().setLenient().create().toJson(this)
}
