package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every flag defaults to true, so Kotlin generates a no-arg constructor and any key absent from
 * the JSON leaves that feature enabled. SerializedName pins each JSON key even if a property is
 * renamed.
 */
data class DocumentFeatures(

    @SerializedName("documentTitle")
    val documentTitle: Boolean = true,

    @SerializedName("documentDescription")
    val documentDescription: Boolean = true,

    @SerializedName("documentRead")
    val documentRead: Boolean = true,

    @SerializedName("documentMoreIssues")
    val documentMoreIssues: Boolean = true,

    @SerializedName("documentDownload")
    val documentDownload: Boolean = true,

    @SerializedName("documentFavorites")
    val documentFavorites: Boolean = true,

    @SerializedName("documentFollow")
    val documentFollow: Boolean = true,

    @SerializedName("documentShare")
    val documentShare: Boolean = true,

    @SerializedName("documentHide")
    val documentHide: Boolean = true,

    @SerializedName("documentInfoslider")
    val documentInfoslider: Boolean = true,

    @SerializedName("documentSimilarTitles")
    val documentSimilarTitles: Boolean = true,

    @SerializedName("documentShowAll")
    val documentShowAll: Boolean = true,

    )
