package magazine

import app.list.ListItem
import com.fenrivex.model.common.data.Rubric

/**
 * The row of rubric chips at the top of a rubric or topic document list.
 */
data class RubricItemViewData(val rubrics: List<Rubric>) : ListItem
