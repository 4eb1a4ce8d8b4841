package app.dto

import com.fenrivex.model.common.data.Topic

/**
 * Maps a [TopicResult] from the network layer to a [Topic] model object.
 * @receiver the [TopicResult] object to map.
 * @return the corresponding [Topic] model object.
 */
fun TopicResult.toTopic() = Topic(
    id = id ?: -1,
    name = name ?: "",
    slug = slug ?: ""
)
