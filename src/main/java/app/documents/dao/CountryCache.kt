/*
 * Caches a country list in memory, backed by a JSON string in SharedPreferences that is parsed
 * once at construction. Reads return the in-memory list; saves and clears update memory first,
 * then persist with apply.
 */
package app.documents.dao

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.fenrivex.model.common.data.Country
import app.logging.Logger

class CountryCache(private val preferences: SharedPreferences, private val gson: Gson) {

    private var countries: List<Country>

    init {
        // Gson returns null for a missing string, so on a first run the list is empty.
        countries = loadCountries() ?: emptyList()
    }

    val all: List<Country>
        get() = countries

    private fun loadCountries(): List<Country>? {
        val countries: List<Country>?
        try {
            val typeToken = object : TypeToken<List<Country>>() {}.type
            countries = gson.fromJson(preferences.getString(COUNTRIES, null), typeToken)
        } catch (e: JsonParseException) {
            Logger.warn("Unable to fetch saved countries. Probably because of data scheme changes. All mandatory fields are restored, for everything else data update is required.")
            return emptyList()
        }

        return countries
    }

    fun saveCountries(countries: List<Country>) {
        this.countries = countries
        val savedJson = gson.toJson(countries)
        preferences.edit().putString(COUNTRIES, savedJson).apply()
    }

    fun clearCountries() {
        countries = emptyList()
        preferences.edit().remove(COUNTRIES).apply()
    }

    companion object {
        private const val COUNTRIES = "countries"
    }
}
