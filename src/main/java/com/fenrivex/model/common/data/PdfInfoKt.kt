/*
 * Builds a blank PdfInfo and maps each image name to basePath/large/name, e.g. base "b", large "l"
 * and "1.jpg" give "b/l/1.jpg".
 */
@file:JvmName("PdfInfoKt")

package com.fenrivex.model.common.data

fun emptyPdfInfo() = PdfInfo(url = "", basePath = "", directories = emptyDirectories(), images = emptyList(), elementsUrl = null)

fun PdfInfo.getImagesPaths() = images.map { "${this.basePath}/${this.directories.large}/$it" }
