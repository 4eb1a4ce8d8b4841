/*
 * Gson shape of a rubric that nests further rubrics as ancestors and children, plus its topics;
 * toRubric maps these recursively and fills in the defaults.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class RubricResult(
    @SerializedName("id") val id: Long?,
    @SerializedName("name") val name: String?,
    @SerializedName("color") val color: String?,
    @SerializedName("ancestors") val ancestors: List<RubricResult>?,
    @SerializedName("children") val children: List<RubricResult>?,
    @SerializedName("topics") val topics: List<TopicResult>?,
    @SerializedName("main_rubric") val mainRubric: Boolean?
)
