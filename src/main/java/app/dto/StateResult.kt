/*
 * Holds the remaining_time JSON value, which is null when the response omits it.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class StateResult(
    @SerializedName("remaining_time")
    var remainingTime: Long? = null
)
