package app.rubrics

import com.fenrivex.model.common.data.MagazineDocumentList
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.model.common.data.Topic

/**
 * One row of the rubrics screen: a document list, a rubric or a topic. A rubric with children
 * opens another rubrics screen; anything else opens its list.
 */
data class CategoryItem(
    val id: Long,
    val title: String,
    val hasChildren: Boolean,
    val isTopic: Boolean
)

/**
 * Builds the rows of the rubrics screen from what the lists hold.
 */
object CategorySection {

    fun fromDocumentList(documentList: MagazineDocumentList) =
        CategoryItem(documentList.id, documentList.name, documentList.rubrics.isNotEmpty() || documentList.topics.isNotEmpty(), false)

    fun fromRubric(rubric: Rubric) =
        CategoryItem(rubric.id, rubric.name, rubric.children.isNotEmpty() || rubric.topics.isNotEmpty(), false)

    fun fromTopic(topic: Topic) = CategoryItem(topic.id, topic.name, false, true)
}
