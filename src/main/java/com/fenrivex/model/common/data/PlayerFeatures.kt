/*
 * Carries on/off flags for the player's controls (back button, title, bookmark, overview,
 * settings, thumbnail slider, zoom), read from JSON keys of the same names.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also makes a no-argument constructor, and Gson leaves
 * any flag whose key is absent at true.
 */
data class PlayerFeatures(
    @SerializedName("playerBackButton")
    val playerBackButton: Boolean = true,
    @SerializedName("playerTitle")
    val playerTitle: Boolean = true,
    @SerializedName("playerBookmark")
    val playerBookmark: Boolean = true,
    @SerializedName("playerOverview")
    val playerOverview: Boolean = true,
    @SerializedName("playerSettings")
    val playerSettings: Boolean = true,
    @SerializedName("playerThumbnailSlider")
    val playerThumbnailSlider: Boolean = true,
    @SerializedName("playerZoom")
    val playerZoom: Boolean = true
)
