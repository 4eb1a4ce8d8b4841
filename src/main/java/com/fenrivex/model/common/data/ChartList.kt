/*
 * Holds a titled list of Chart items as a ContentList.
 */
package com.fenrivex.model.common.data

/**
 * Unlike CategoryList, subtitle and more have no defaults and must be passed, even as null.
 */
data class ChartList(
    override val id: Long,
    override val type: String,
    val presentation: String,
    override val title: String,
    override val subtitle: String?,
    override val more: MoreInfo?,
    val items: List<Chart>,
    override val backgroundColor: Color,
    override val fontColor: Color,
    override val subtitleColor: Color
) : ContentList<Chart>
