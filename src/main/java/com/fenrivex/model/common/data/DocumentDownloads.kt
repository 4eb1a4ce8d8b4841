/*
 * Describes one downloadable document: cover, page size and orientation, page count, file size and
 * PDF URL.
 */
package com.fenrivex.model.common.data

/**
 * releaseDate and covers alone default to null.
 */
data class DocumentDownloads(
    val id: String,
    val createDate: String,
    val updateDate: String,
    val cover: String,
    val width: Int,
    val height: Int,
    val orientation: String,
    val releaseDate: String? = null,
    val title: String,
    val description: String,
    val pages: Int,
    val fileSize: Int,
    val pdfUrl: String,
    val covers: Covers? = null,
    val elementsTargetPageMaxWidth: Float,
    val elementsTargetPageMaxHeight: Float
)
