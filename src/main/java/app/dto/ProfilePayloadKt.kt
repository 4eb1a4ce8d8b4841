/*
 * Converts a Profile into its request body, sending only the avatar's name and the language's iso
 * code, and empty strings when these are missing.
 */
package app.dto

import com.fenrivex.model.common.data.Profile

fun Profile.toProfilePayload(): ProfilePayload {
	return ProfilePayload(
		avatar = avatar?.name ?: "",
		birthYear = birthYear ?: "",
		email = email ?: "",
		emailNotification = emailNotification,
		gender = gender ?: "",
		language = language?.iso ?: "",
		name = name,
		pushNotification = pushNotification,
		locations = locations
	)
}
