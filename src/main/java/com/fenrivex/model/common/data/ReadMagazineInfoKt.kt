/*
 * Builds a ReadMagazineInfo from deep-link parameters, returning null when no slug is present,
 * even if a page is.
 */
package com.fenrivex.model.common.data

import app.deeplink.DeepLinkParams
import app.deeplink.getPage
import app.deeplink.getSlug

fun DeepLinkParams.toReadMagazineInfoOrNull(): ReadMagazineInfo? {
    val slug = getSlug()
    val page = getPage()
    return slug?.let { ReadMagazineInfo(slug, page) }
}
