/*
 * Holds a user account as read from JSON by Gson: the id, email and country, optional contact
 * details, the user's profiles and roles, and an optional subscription and payment process.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

/**
 * deletionJobs and roles have no SerializedName, so Gson matches them by their Kotlin property
 * names.
 */
data class User(
    @SerializedName("id") val id: Long,
    @SerializedName("email") val email: String,
    @SerializedName("firstname") val firstName: String?,
    @SerializedName("lastname") val lastName: String?,
    @SerializedName("address") val address: String?,
    @SerializedName("zip") val zip: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("country") val country: String,
    @SerializedName("profiles") val profiles: List<Profile>,
    @SerializedName("subscription") val subscription: Subscription? = null,
    @SerializedName("limited_editions") val limitedEditions: List<UserLimitedEdition> = emptyList(),
    val deletionJobs: List<UserDeletionJob> = emptyList(),
    val roles: List<Role>,
    @SerializedName("payment_process") val paymentProcess: PaymentProcess?,
)
