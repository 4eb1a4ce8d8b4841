/*
 * Bundles document details, search text strings, elements and the thumbnail directory together.
 */
package com.github.barteksc.pdfviewer

import app.elements.Elements
import java.io.File

data class MetaData(
    val documentDetails: DocumentDetails,
    val searchText: List<String>,
    val elements: Elements,
    val thumbnailsDir: File
)
