package com.fenrivex.model.common.data

import e6.c_2

/**
 * email, country, profiles and roles have no default and are non-null, so every construction must
 * supply them.
 */
data class User(
    @c_2("id") val id: Long,
    @c_2("email") val email: String,
    @c_2("firstname") val firstName: String?,
    @c_2("lastname") val lastName: String?,
    @c_2("address") val address: String?,
    @c_2("zip") val zip: String?,
    @c_2("city") val city: String?,
    @c_2("country") val country: String,
    @c_2("profiles") val profiles: List<Profile>,
    @c_2("subscription") val subscription: Subscription? = null,
    @c_2("limited_editions") val limitedEditions: List<UserLimitedEdition> = emptyList(),
    val deletionJobs: List<UserDeletionJob> = emptyList(),
    val roles: List<Role>,
    @c_2("payment_process") val paymentProcess: PaymentProcess?,
)
