/*
 * Holds a titled list of Category items as a ContentList, with themed background, font and
 * subtitle colors.
 */
package com.fenrivex.model.common.data

/**
 * Subtitle and more default to null, so callers may omit them.
 */
data class CategoryList(
    override val id: Long,
    override val type: String,
    val presentation: String,
    override val title: String,
    override val subtitle: String? = null,
    override val more: MoreInfo? = null,
    val items: List<Category>,
    override val backgroundColor: Color,
    override val fontColor: Color,
    override val subtitleColor: Color
) : ContentList<Category>
