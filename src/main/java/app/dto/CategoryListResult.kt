/*
 * Models a categories content list from the lists endpoints and converts it into the CategoryList
 * model. The BoxedResult properties are overridden here, and the own items list holds the
 * categories, each converted by toCategory.
 */
package app.dto

import com.fenrivex.model.common.data.CategoryList
import com.fenrivex.model.common.data.emptyColor
import com.google.gson.annotations.SerializedName

/**
 * A "categories" content list; absent keys stay null until toCategoryList fills defaults.
 */
data class CategoryListResult(
    @SerializedName("id") override val id: Long?,
    @SerializedName("type") override val type: String?,
    @SerializedName("presentation") override val presentation: String?,
    @SerializedName("title") override val title: String?,
    @SerializedName("subtitle") override val subtitle: String?,
    @SerializedName("more") override val more: MoreInfoResult?,
    @SerializedName("items") val items: List<CategoryResult?>?,
    @SerializedName("background_color") override val backgroundColor: ColorResult?,
    @SerializedName("font_color") override val fontColor: ColorResult?,
    @SerializedName("subtitle_color") override val subtitleColor: ColorResult?,
) : BoxedResult

/**
 * A missing id becomes -1, while subtitle and more stay nullable. Null entries in items are
 * dropped before mapping, so [a, null, b] gives two categories and a missing list gives none. Each
 * absent colour becomes emptyColor().
 */
fun toCategoryList(result: CategoryListResult): CategoryList = CategoryList(
    id = result.id ?: -1,
    type = result.type.orEmpty(),
    presentation = result.presentation.orEmpty(),
    title = result.title.orEmpty(),
    subtitle = result.subtitle,
    more = result.more?.toMoreInfo(),
    items = result.items?.filterNotNull()?.map { it.toCategory() } ?: emptyList(),
    backgroundColor = result.backgroundColor?.toColor() ?: emptyColor(),
    fontColor = result.fontColor?.toColor() ?: emptyColor(),
    subtitleColor = result.subtitleColor?.toColor() ?: emptyColor()
)
