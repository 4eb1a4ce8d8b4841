/*
 * Turns a profile result into ProfileDownloads, replacing nulls with defaults and mapping the
 * nested groups.
 */
package app.dto

import com.fenrivex.model.common.data.ProfileDownloads

/**
 * A missing id becomes -1, name becomes empty and each flag becomes false; email, gender, birth
 * year, language and avatar stay nullable; missing groups give an empty list.
 */
fun ProfileDownloadsResult.toProfileDownloads(): ProfileDownloads = ProfileDownloads(
    id = id ?: -1,
    name = name.orEmpty(),
    pushNotification = pushNotification ?: false,
    emailNotification = emailNotification ?: false,
    email = email,
    gender = gender,
    birthYear = birthYear,
    language = language,
    avatar = avatar,
    isActive = isActive ?: false,
    isDefault = isDefault ?: false,
    groupDownloads = groups?.map { it.toGroupDownloads() } ?: emptyList()
)
