/*
 * Gson target for a document list response, with every field nullable because a key missing from
 * the JSON leaves it null. It implements BoxedResult through the overridden id, type,
 * presentation, title, subtitle, more and color fields, and toMagazineDocumentList later replaces
 * its nulls with defaults.
 */
package app.dto

import com.google.gson.annotations.SerializedName
import com.fenrivex.model.common.data.LimitedEditions

/**
 * The JSON key "children" fills rubrics. Share link is read from either "share_link" or "web_url";
 * if both keys appear, Gson keeps the one it reads last.
 */
data class DocumentListResult(

        @SerializedName("id")
        override val id: Long?,

        @SerializedName("slug")
        val slug: String?,

        @SerializedName("type")
        override val type: String?,

        @SerializedName("presentation")
        override val presentation: String?,

        @SerializedName("title")
        override val title: String?,

        @SerializedName("name")
        val name: String?,

        @SerializedName("subtitle")
        override val subtitle: String?,

        @SerializedName("is_following")
        val isFollowing: Boolean?,

        @SerializedName("is_hidden")
        val isHidden: Boolean?,

        @SerializedName("more")
        override val more: MoreInfoResult?,

        @SerializedName("items")
        val items: List<MagazineDocumentResult>?,

        @SerializedName("color")
        val color: String?,

        @SerializedName("children")
        val rubrics: List<RubricResult>?,

        @SerializedName("topics")
        val topics: List<TopicResult>?,

        @SerializedName("readable")
        val readable: Boolean?,

        @SerializedName("background_color")
        override val backgroundColor: ColorResult?,

        @SerializedName("font_color")
        override val fontColor: ColorResult?,

        @SerializedName("subtitle_color")
        override val subtitleColor: ColorResult?,

        @SerializedName("icon_url")
        val iconUrl: String?,

        @SerializedName(value = "share_link", alternate = ["web_url"])
        val shareLink: String?,

        @SerializedName("limited_editions")
        val limitedEditions: LimitedEditions?

) : BoxedResult
