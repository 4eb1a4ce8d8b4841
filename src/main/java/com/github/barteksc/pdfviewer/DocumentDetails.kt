/*
 * Validated document details whose URLs are already joined to the base path.
 */
package com.github.barteksc.pdfviewer

import app.progress.PageSize
import java.io.Serializable

data class DocumentDetails(
    val pageCount: Int,
    val searchUrl: String,
    val elementsUrl: String,
    val thumbnailsUrls: List<String>,
    val pageSizes: List<PageSize>
) : Serializable
