/*
 * Extension helpers that derive state and a Rubric from a MagazineDocumentList.
 */
@file:JvmName("MagazineDocumentListKt")

package com.fenrivex.model.common.data

fun MagazineDocumentList.isEnabled(): Boolean {
	// A null readable counts as unreadable, while a null isHidden counts as visible.
	return readable == true && isHidden != true
}

fun MagazineDocumentList.isPublicationGroupList(): Boolean {
	return type == PUBLICATION_GROUP
}

fun MagazineDocumentList.toRubric(): Rubric {
	// The list's title, not its name, becomes the rubric name.
	return Rubric(
		id = id,
		name = title,
		color = color,
		ancestors = emptyList(),
		children = rubrics,
		topics = topics,
		mainRubric = false
	)
}

const val PUBLICATION_GROUP = "publication-group"
