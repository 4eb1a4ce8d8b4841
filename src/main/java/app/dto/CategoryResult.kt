/*
 * Describes one category as the server sends it and maps it to the Category model.
 */
package app.dto

import com.fenrivex.model.common.data.Category
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable; toCategory fills defaults.
 */
data class CategoryResult(
    @SerializedName("id") val id: Long?,
    @SerializedName("slug") val slug: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("icon_url") val iconUrl: String?,
    @SerializedName("image") val image: String?,
    @SerializedName("color") val color: String?,
    @SerializedName("is_main_category") val isMainCategory: Boolean?,
)

/**
 * A missing id becomes -1, missing strings become empty, and a missing main-category flag counts
 * as false.
 */
fun CategoryResult.toCategory(): Category = Category(
    id = id ?: -1,
    slug = slug ?: "",
    name = name ?: "",
    iconUrl = iconUrl ?: "",
    image = image ?: "",
    color = color ?: "",
    isMainCategory = isMainCategory ?: false,
)
