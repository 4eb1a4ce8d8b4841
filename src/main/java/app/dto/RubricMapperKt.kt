package app.dto

import com.fenrivex.model.common.data.Rubric

// Converts the API result into the Rubric model, recursing into ancestors and children
fun RubricResult.toRubric(): Rubric =
    Rubric(
        id = id ?: -1,
        name = name ?: "",
        color = color,
        ancestors = ancestors?.filterNotNull()?.map { it.toRubric() } ?: emptyList(),
        children = children?.filterNotNull()?.map { it.toRubric() } ?: emptyList(),
        topics = topics?.filterNotNull()?.map { it.toTopic() } ?: emptyList(),
        mainRubric = mainRubric ?: false
    )
