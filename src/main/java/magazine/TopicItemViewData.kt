package magazine

import app.list.ListItem
import com.fenrivex.model.common.data.Topic

/**
 * The row of topic chips at the top of a rubric or topic document list.
 */
data class TopicItemViewData(val topics: List<Topic>) : ListItem
