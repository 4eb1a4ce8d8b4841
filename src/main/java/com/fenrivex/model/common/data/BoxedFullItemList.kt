/*
 * Content list data carrying one BoxedFullItem, styled with its own background, font and subtitle
 * colors apart from the list-level colors.
 */
package com.fenrivex.model.common.data

data class BoxedFullItemList(
    override val id: Long,
    override val type: String,
    override val title: String,
    val item: BoxedFullItem,
    val itemBackgroundColor: Color,
    val itemFontColor: Color,
    val itemSubtitleColor: Color,
    override val backgroundColor: Color,
    override val fontColor: Color,
    override val subtitleColor: Color,
    override val subtitle: String?,
    override val more: MoreInfo?
) : BoxedList<BoxedFullItem>
