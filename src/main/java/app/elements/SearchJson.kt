package app.elements

import com.google.gson.Gson

/**
 * The page texts as search.json holds them (read back by SearchLoader): a JSON array with one
 * entry a page, null for a page without text.
 */
fun List<String?>.toSearchJson(): String = Gson().toJson(this)
