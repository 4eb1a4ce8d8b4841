/*
 * Data holder for a list of magazine documents with styling, rubrics and topics, exposed through
 * the ContentList interface with MagazineDocument items.
 */
package com.fenrivex.model.common.data

/**
 * isFollowing and isHidden are var, so they can change after construction; isHidden also feeds
 * isEnabled.
 */
data class MagazineDocumentList (
	override val id: Long,
	val slug: String,
	override val type: String,
	val presentation: String,
	override val title: String,
	val name: String,
	override val subtitle: String? = null,
	var isFollowing: Boolean? = null,
	var isHidden: Boolean? = null,
	override val more: MoreInfo? = null,
	val items: List<MagazineDocument>,
	val color: String?,
	val rubrics: List<Rubric>,
	val topics: List<Topic>,
	val readable: Boolean? = null,
	val iconUrl: String,
	val shareLink: String,
	override val backgroundColor: Color,
	override val fontColor: Color,
	override val subtitleColor: Color,
	val limitedEditions: LimitedEditions? = null
) : ContentList<MagazineDocument>
