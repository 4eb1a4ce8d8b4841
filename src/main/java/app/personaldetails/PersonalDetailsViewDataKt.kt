/*
 * Converts a User to view data, turning each missing name or address field into an empty string.
 */
package app.personaldetails

import com.fenrivex.model.common.data.User

fun User.toPersonalDetailsViewData(): PersonalDetailsViewData = PersonalDetailsViewData(
    id = id,
    email = email,
    firstName = firstName ?: "",
    lastName = lastName ?: "",
    address = address ?: "",
    zip = zip ?: "",
    city = city ?: "",
    countryCode = country
)
