/*
 * Generic response envelope decoded by Gson. It holds a success flag, optional typed data,
 * optional error lists keyed by string, and message, code, links, method and a required action.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class ApiResult<T>(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: T?,
    @SerializedName("errors") val errors: Map<String, List<String>>?,
    @SerializedName("message") val message: String,
    @SerializedName("code") val code: String,
    @SerializedName("links") val links: Links?,
    @SerializedName("method") val method: String,
    @SerializedName("action_required") val actionRequired: String?,
)
