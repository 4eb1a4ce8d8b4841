/*
 * Describes one element placed on a page by its page number, position, size and type, plus an
 * optional destination URL.
 */
package com.fenrivex.model.common.data

data class Element(
    val destinationUrl: String?,
    val height: Float,
    val page: Int,
    val type: String,
    val width: Float,
    val x: Float,
    val y: Float
) {
    companion object {
        const val BUTTON_URL_TYPE = "link"
    }
}
