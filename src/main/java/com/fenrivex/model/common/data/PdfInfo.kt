/*
 * Holds a PDF's URL, base path, directories and image names; elementsUrl may be null.
 */
package com.fenrivex.model.common.data

data class PdfInfo(
    val url: String,
    val basePath: String,
    val directories: Directories,
    val images: List<String>,
    val elementsUrl: String?
)
