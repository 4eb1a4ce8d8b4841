/*
 * Converts the Gson DTO tree into DocumentDetails and back. fromDto walks DataResult, then data,
 * then details, and returns null when any required field is missing or any page size is null or
 * empty. Otherwise it prefixes the search and elements paths with the base path. Thumbnail URLs
 * become base, sprites folder and sprite name joined in that order. toJson writes the same shape
 * in reverse, with an empty base path, an empty sprites folder and an empty sprite list.
 */
package com.github.barteksc.pdfviewer

import app.progress.PageSize
import com.google.gson.GsonBuilder

internal fun fromDto(d: DataResult?): DocumentDetails? {
  return buildDetails(d)
}
private fun joinPath(base: String, path: String): String =
    "${base}/${path}"

private fun joinPaths(base: String, paths: List<String>): List<String> =
    paths.map { joinPath(base, it) }

private fun containsInvalidSize(sizes: List<PageSizeResult?>): Boolean =
    sizes.any { it == null || it.isEmpty() }

/**
 * Each missing piece returns null, so the result is either complete or null.
 */
private fun buildDetails(d: DataResult?): DocumentDetails? {
    val data = d?.data ?: return null
    val pages = data.pages ?: return null
    val details = data.details ?: return null

    val basePath = details.basePath ?: return null
    val searchUrl = details.searchUrl ?: return null
    val elementsUrl = details.elementsUrl ?: return null
    val sprites = details.directories?.sprites ?: return null
    val thumbnails = details.sprites ?: return null
    val pageSizes = details.pageSizes ?: return null
    // A single null or empty entry rejects the whole result rather than being skipped.
    if (containsInvalidSize(pageSizes)) return null

    return DocumentDetails(
        pageCount = pages,
        searchUrl = joinPath(basePath, searchUrl),
        elementsUrl = joinPath(basePath, elementsUrl),
        thumbnailsUrls = joinPaths(joinPath(basePath, sprites), thumbnails),
        pageSizes = toPageSizes(pageSizes)
    )
}

/**
 * A missing width or height becomes 0f.
 */
private fun toPageSizes(sizes: List<PageSizeResult?>): List<PageSize> =
    sizes.filterNotNull()
        .filter { !it.isEmpty() }
        .map { PageSize(it.width ?: 0f, it.height ?: 0f) }

/**
 * HTML escaping is disabled so characters such as & and = in the URLs are written literally.
 */
fun DocumentDetails.toJson(): String {
    val gson = GsonBuilder().disableHtmlEscaping().create()
    return gson.toJson(
        DataResult(
            data = DocumentDetailsResult(
                pages = pageCount,
                details = Details(
                    basePath = "",
                    directories = Directories(sprites = ""),
                    searchUrl = searchUrl,
                    elementsUrl = elementsUrl,
                    sprites = emptyList(),
                    pageSizes = pageSizes.map { PageSizeResult(it.width, it.height) }
                )
            )
        )
    )
}
