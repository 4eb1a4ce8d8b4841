package app.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO result for user initialization.
 * @param config the configuration.
 */
data class InitUserResult(
    @SerializedName("config") val config: ConfigResult?
)
