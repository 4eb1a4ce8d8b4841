/*
 * Gson reads an avatar into this class; each field is nullable because any key may be absent.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class ProfileAvatarResult(
    @SerializedName("name") var name: String?,
    @SerializedName("url") var url: String?,
    @SerializedName("available") var available: Boolean?,
)
