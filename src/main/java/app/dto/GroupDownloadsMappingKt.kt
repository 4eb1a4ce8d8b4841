/*
 * Maps the nullable Gson result into GroupDownloads, replacing absent fields with defaults.
 */
package app.dto

import com.fenrivex.model.common.data.GroupDownloads

fun GroupDownloadsResult.toGroupDownloads(): GroupDownloads {
    return GroupDownloads(
        id = id ?: -1L,
        name = name.orEmpty(),
        isFollowing = isFollowing ?: false,
        covers = covers,
        documents = documents?.map { it.toDocumentDownloads() }.orEmpty(),
        limitedEdition = limitedEdition
    )
}
