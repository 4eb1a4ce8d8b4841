/*
 * Maps an avatar result to ProfileAvatar; a missing name becomes empty and missing availability
 * becomes false.
 */
package app.dto

import com.fenrivex.model.common.data.ProfileAvatar

fun ProfileAvatarResult.toProfileAvatar(): ProfileAvatar = ProfileAvatar(
    name = name.orEmpty(),
    url = url,
    available = available ?: false,
)
