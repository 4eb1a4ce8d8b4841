/*
 * Immutable BoxedList record that wraps a single BoxedRightItem instead of a list.
 */
package com.fenrivex.model.common.data

data class BoxedRightItemList(
    override val id: Long,
    override val type: String,
    override val title: String,
    val item: BoxedRightItem,
    val itemBackgroundColor: Color,
    override val backgroundColor: Color,
    override val fontColor: Color,
    override val subtitleColor: Color,
    override val subtitle: String?,
    override val more: MoreInfo?,
): BoxedList<BoxedRightItem>
