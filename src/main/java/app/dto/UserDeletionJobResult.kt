/*
 * Decoded deletion job id, mapped to the model UserDeletionJob with -1 when the id is missing.
 */
package app.dto

import com.fenrivex.model.common.data.UserDeletionJob
import com.google.gson.annotations.SerializedName

data class UserDeletionJobResult(
    @SerializedName("id") val id: Long?,
)

fun UserDeletionJobResult.toUserDeletionJob(): UserDeletionJob = UserDeletionJob(id ?: -1)
