/*
 * Models one magazine issue and derives display values from it. Each cover getter prefers its size
 * from covers and otherwise builds an image from the issue's own width, height and cover, so none
 * returns null.
 */
package com.fenrivex.model.common.data

/**
 * isFavorite is the only var, and as a data class property it takes part in equals and hashCode,
 * so toggling it changes equality.
 */
data class MagazineDocument(
    val id: String,
    val createDate: String,
    val updateDate: String,
    val cover: String,
    val width: Int,
    val height: Int,
    val orientation: String,
    val releaseDate: String? = null,
    val publisher: Publisher,
    val rubrics: List<Rubric>,
    val categories: List<Category>,
    val language: Language?,
    val country: String,
    val title: String,
    val description: String,
    val pages: Int,
    val fileSize: Int,
    val type: Type,
    val group: Group,
    val covers: Covers? = null,
    var isFavorite: Boolean,
    val bookmarks: List<Int>? = null,
    val shareLink: String,
    val pdfUrl: String?,
    val elementsTargetPageMaxWidth: Float,
    val elementsTargetPageMaxHeight: Float,
    val readActionRequired: String? = null
)

fun MagazineDocument.getLargeCover(): CoverImage {
    return this.covers?.large ?: CoverImage(this.width, this.height, this.cover)
}

fun MagazineDocument.getMediumCover(): CoverImage {
    return this.covers?.medium ?: CoverImage(this.width, this.height, this.cover)
}

fun MagazineDocument.getSmallCover(): CoverImage {
    return this.covers?.small ?: CoverImage(this.width, this.height, this.cover)
}

/**
 * A group named Sports with title May gives Sports - May, while a blank group name such as spaces
 * gives just May.
 */
fun MagazineDocument.getPublicationIssueTitle(): String =
    if (this.group.name.isNotBlank()) "${this.group.name} - ${this.title}" else this.title
