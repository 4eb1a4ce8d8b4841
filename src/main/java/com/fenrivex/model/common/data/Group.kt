/*
 * Holds a group as Gson reads it from JSON, mapping snake_case keys to properties. isFollowing and
 * isHidden are vars, so they can be toggled in place after parsing.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

/**
 * shareLink is filled from either the share_link or the web_url key. covers and limitedEdition are
 * nullable.
 */
data class Group(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("is_following")
    var isFollowing: Boolean,
    @SerializedName("is_hidden")
    var isHidden: Boolean,
    @SerializedName("covers")
    val covers: Covers? = null,
    @SerializedName("readable")
    val readable: Boolean,
    @SerializedName("limited_edition")
    val limitedEdition: LimitedEdition? = null,
    @SerializedName("topics")
    val topics: List<Topic>,
    @SerializedName(value = "share_link", alternate = ["web_url"])
    val shareLink: String
)
