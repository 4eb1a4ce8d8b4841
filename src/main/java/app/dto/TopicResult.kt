package app.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO result for a topic.
 * @param id the topic ID.
 * @param name the topic name.
 * @param slug the topic slug.
 */
data class TopicResult(
    @SerializedName("id") val id: Long?,
    @SerializedName("name") val name: String?,
    @SerializedName("slug") val slug: String?
)
