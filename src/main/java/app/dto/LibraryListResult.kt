package app.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO result for a library list.
 * @param type the type of library.
 * @param title the list title.
 * @param subtitle the optional list subtitle.
 * @param more the more info.
 * @param items the library items.
 * @property cookies the cookies, not serialized.
 */
data class LibraryListResult(
    @SerializedName("type") val type: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("more") val more: MoreInfoResult?,
    @SerializedName("items") val items: List<LibraryResult>?
) {
    /**
     * Gson skips this field; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    @Transient lateinit var cookies: String
}
