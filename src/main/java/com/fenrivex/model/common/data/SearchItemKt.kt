/*
 * Extension helpers that read a SearchItem with fallbacks for missing fields and convert it to a
 * LastPageItem, whose size and cover URL come from getLargeCover.
 */
package com.fenrivex.model.common.data

import app.model.LastPageItem

fun SearchItem.getFoundPageDocumentUrl(): String = this.pdfUrl ?: ""

fun SearchItem.getFoundPageDocumentFileSize(): Int = this.fileSize ?: 0

fun SearchItem.mapToLastPageItem(): LastPageItem =
    LastPageItem(
        id = this.id,
        name = this.title,
        width = this.getLargeCover().width,
        height = this.getLargeCover().height,
        coverUrl = this.getLargeCover().url,
        groupName = this.group?.name ?: "",
    )

fun SearchItem.getLargeCover(): CoverImage = this.covers?.large ?: CoverImage(0, 0, "")

/**
 * The group name is prefixed only when it is non-blank, so group "Daily" with title "Mon" gives
 * "Daily - Mon".
 */
fun SearchItem.getFoundPagePublicationIssueTitle(): String =
    if (this.group?.name.isNullOrBlank()) {
        this.title
    } else {
        "${this.group?.name} - ${this.title}"
    }
