package app.elements

import com.google.gson.GsonBuilder

/**
 * Builds a new Gson on each call, configured with the same e() setting the loaders use.
 */
fun List<String>.toJson(): String {
    return GsonBuilder().e().create().toJson(this)
}
