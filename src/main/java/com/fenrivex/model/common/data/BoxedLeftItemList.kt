/*
 * Content list data carrying exactly one BoxedLeftItem, which gets only its own background color,
 * with no font or subtitle color.
 */
package com.fenrivex.model.common.data

data class BoxedLeftItemList(
    override val id: Long,
    override val type: String,
    override val title: String,
    val item: BoxedLeftItem,
    val itemBackgroundColor: Color,
    override val backgroundColor: Color,
    override val fontColor: Color,
    override val subtitleColor: Color,
    override val subtitle: String?,
    override val more: MoreInfo?
) : BoxedList<BoxedLeftItem>
