/*
 * Maps a user response to the domain User, defaulting id to 0 and email and country to empty
 * strings.
 */
package app.dto

import com.fenrivex.model.common.data.User

fun UserResult.toUser(): User {
    // Only limitedEditions drops null elements before mapping; an absent subscription or
    // paymentProcess stays null, and absent lists become empty.
    return User(
        id = id ?: 0L,
        email = email.orEmpty(),
        firstName = firstName,
        lastName = lastName,
        address = address,
        zip = zip,
        city = city,
        country = country.orEmpty(),
        profiles = profiles?.map { it.toProfile() } ?: emptyList(),
        subscription = subscription?.toSubscription(),
        limitedEditions = limitedEditions?.filterNotNull()?.map { it.toUserLimitedEdition() } ?: emptyList(),
        deletionJobs = deletionJobs?.map { it.toUserDeletionJob() } ?: emptyList(),
        roles = roles?.map { it.toRole() } ?: emptyList(),
        paymentProcess = paymentProcess?.toPaymentProcess()
    )
}
