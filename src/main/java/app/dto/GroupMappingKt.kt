/*
 * Maps a GroupResult into Group, using -1, false or empty values for fields the JSON left out.
 */
package app.dto

import com.fenrivex.model.common.data.Group

fun GroupResult.toGroup(): Group {
    return Group(
        id = id ?: -1L,
        name = name.orEmpty(),
        isFollowing = isFollowing ?: false,
        isHidden = isHidden ?: false,
        covers = covers,
        readable = readable ?: false,
        limitedEdition = limitedEdition,
        topics = topics?.mapNotNull { it?.toTopic() }.orEmpty(),
        shareLink = shareLink.orEmpty()
    )
}
