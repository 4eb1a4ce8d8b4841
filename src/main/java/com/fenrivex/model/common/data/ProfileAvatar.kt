/*
 * Converts avatar entries into Avatar values, keeping only available ones, in the list's own
 * order.
 */
package com.fenrivex.model.common.data

data class ProfileAvatar(val name: String, val url: String?, val available: Boolean)

fun List<ProfileAvatar>.mapToAvailableAvatars(): List<Avatar> {
    return this.filter { it.available }.map { it.mapToAvatar() }
}

fun ProfileAvatar.mapToAvatar(): Avatar {
    return Avatar(name = name, url = url)
}
