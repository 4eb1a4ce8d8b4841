/*
 * Maps ProfileResult to Profile: a missing id becomes -1, name becomes empty, flags become false
 * and locations an empty list, while the other fields stay nullable.
 */
package app.dto

import com.fenrivex.model.common.data.Profile

fun ProfileResult.toProfile(): Profile {
	return Profile(
		id = id ?: -1,
		name = name ?: "",
		pushNotification = pushNotification ?: false,
		emailNotification = emailNotification ?: false,
		email = email,
		emailVerifiedAt = emailVerifiedAt,
		gender = gender,
		birthYear = birthYear,
		language = language,
		avatar = avatar,
		isActive = isActive ?: false,
		isDefault = isDefault ?: false,
		locations = locations ?: emptyList(),
		badge = badge?.toBadge()
	)
}
