/*
 * Wraps a single type string as a Gson-serialized body.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class StatePayload(
    @SerializedName("type") private val type: String
) {
    companion object Factory
}
