/*
 * Rubric node with parent and child rubrics, its topics, an optional color and a main-rubric flag.
 */
package com.fenrivex.model.common.data

data class Rubric(
    val id: Long,
    val name: String,
    val color: String?,
    val ancestors: List<Rubric>, //parent rubrics
    val children: List<Rubric>, //subrubrics
    val topics: List<Topic>,
    val mainRubric: Boolean,
)
