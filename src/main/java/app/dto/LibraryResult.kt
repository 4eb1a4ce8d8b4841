package app.dto

import com.google.gson.annotations.SerializedName
import com.fenrivex.model.common.data.Covers

/**
 * DTO result for a library item.
 * @param id the library item ID.
 * @param hash the library item hash.
 * @param page the library item page.
 * @param title the library item title.
 * @param name the library item name.
 * @param covers the library item covers.
 * @param images the library item images.
 * @param magazineDocument the magazine document.
 * @param group the group.
 */
data class LibraryResult(
    @SerializedName("id") val id: String?,
    @SerializedName("hash") val hash: String?,
    @SerializedName("page") val page: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("covers") val covers: Covers?,
    @SerializedName("images") val images: Covers?,
    @SerializedName("document") val magazineDocument: MagazineDocumentResult?,
    @SerializedName("group") val group: GroupResult?
)
