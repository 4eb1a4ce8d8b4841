package com.fenrivex.model.common.data

/**
 * Empty Content List id
 */
internal const val EMPTY_CONTENT_LIST_ID = -1L

/**
 * "ContentList" is a titled collection of items with its display colors
 **/
interface ContentList<T> {
    /**
     * An empty list uses EMPTY_CONTENT_LIST_ID (-1) as its id. More info and subtitle may be null,
     * but all three colors are required.
     */
    val more: MoreInfo?
    val id: Long
    val type: String
    val title: String
    val subtitle: String?
    val backgroundColor: Color
    val fontColor: Color
    val subtitleColor: Color
}
