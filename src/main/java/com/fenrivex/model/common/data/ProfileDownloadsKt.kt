/*
 * Builds and inspects ProfileDownloads values, with id -1 marking an empty one; both factories set
 * the unlisted fields to blank, false or null.
 */
@file:JvmName("ProfileDownloadsKt")

package com.fenrivex.model.common.data

/**
 * Only the id decides emptiness, so emptyProfileDownloads called with any other id yields a value
 * reported as not empty.
 */
fun ProfileDownloads.isEmpty(): Boolean {
    return id == -1L
}

fun List<ProfileDownloads>.mapToDownloadIds(): Set<String> {
    // Gathers document ids across every group of every profile; the LinkedHashSet drops repeats
    // while keeping first-seen order.
    return flatMap { it.groupDownloads }.flatMap { it.documents }.mapTo(LinkedHashSet()) { it.id }
}

const val EMPTY_PROFILE_DOWNLOADS_ID = -1L

fun emptyProfileDownloads(profileId: Long = -1L): ProfileDownloads {
    return profileDownloads(id = profileId)
}

fun profileDownloads(id: Long): ProfileDownloads {
    return ProfileDownloads(
        id = id,
        name = "",
        pushNotification = false,
        emailNotification = false,
        email = null,
        language = null,
        gender = null,
        birthYear = null,
        avatar = Avatar("", ""),
        isActive = false,
        isDefault = false,
        groupDownloads = emptyList()
    )
}

fun profileDownloads(
    id: Long,
    name: String,
    avatar: Avatar?,
    groupDownloads: List<GroupDownloads>
): ProfileDownloads {
    return ProfileDownloads(
        id = id,
        name = name,
        pushNotification = false,
        emailNotification = false,
        email = null,
        language = null,
        gender = null,
        birthYear = null,
        avatar = avatar,
        isActive = false,
        isDefault = false,
        groupDownloads = groupDownloads
    )
}
