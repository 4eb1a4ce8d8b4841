/*
 * Maps rubrics and topics into one chip type: rubrics keep their color, while topics get a null
 * color and isTopic = true.
 */
package app.magazine

import com.fenrivex.model.common.data.Rubric
import com.fenrivex.model.common.data.Topic

fun Rubric.fromRubric(): MagazineRubricsViewData {
    return MagazineRubricsViewData(
        id = this.id,
        name = this.name,
        color = this.color,
        isTopic = false
    )
}

fun Topic.fromTopic(): MagazineRubricsViewData {
    return MagazineRubricsViewData(
        id = this.id,
        name = this.name,
        color = null,
        isTopic = true
    )
}
