/*
 * Builds a sentinel GroupDownloads with id -1 and no documents, and checks for it.
 */
@file:JvmName("GroupDownloadsKt")

package com.fenrivex.model.common.data

const val EMPTY_GROUP_DOWNLOADS_ID = -1L

fun emptyGroupDownloads(): GroupDownloads = GroupDownloads(
    id = EMPTY_GROUP_DOWNLOADS_ID,
    name = "",
    isFollowing = false,
    covers = null,
    documents = emptyList(),
    limitedEdition = null
)

/**
 * Counts as empty for the sentinel id, and also for any real group whose document list is empty.
 */
fun GroupDownloads.isEmpty(): Boolean =
    this.id == EMPTY_GROUP_DOWNLOADS_ID || this.documents.isEmpty()

fun GroupDownloads.isLimitedEdition(): Boolean = this.limitedEdition != null
