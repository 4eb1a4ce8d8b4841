/*
 * Holds nineteen Boolean flags under their SerializedName keys, filled from JSON by Gson and
 * compared by value as a data class.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every flag defaults to true, so a feature stays on unless the JSON sets it to false. Because all
 * parameters have defaults, Kotlin also emits a no-argument constructor, which Gson uses, so keys
 * missing from the JSON keep their true default.
 */
data class CommonFeatures(
    @SerializedName("explore")
    val explore: Boolean = true,
    @SerializedName("magazines")
    val magazines: Boolean = true,
    @SerializedName("newspapers")
    val newspapers: Boolean = true,
    @SerializedName("myKiosk")
    val myKiosk: Boolean = true,
    @SerializedName("downloads")
    val downloads: Boolean = true,
    @SerializedName("portalSwitch")
    val portalSwitch: Boolean = true,
    @SerializedName("searchTitles")
    val searchTitles: Boolean = true,
    @SerializedName("searchPages")
    val searchPages: Boolean = true,
    @SerializedName("account")
    val account: Boolean = true,
    @SerializedName("changeProfile")
    val changeProfile: Boolean = true,
    @SerializedName("myAccount")
    val myAccount: Boolean = true,
    @SerializedName("manageProfiles")
    val manageProfiles: Boolean = true,
    @SerializedName("logout")
    val logout: Boolean = true,
    @SerializedName("settings")
    val settings: Boolean = true,
    @SerializedName("privacyPolicy")
    val privacyPolicy: Boolean = true,
    @SerializedName("termsOfService")
    val termsOfService: Boolean = true,
    @SerializedName("support")
    val support: Boolean = true,
    @SerializedName("selectSubscription")
    val selectSubscription: Boolean = true,
    @SerializedName("register")
    val register: Boolean = true,
)
