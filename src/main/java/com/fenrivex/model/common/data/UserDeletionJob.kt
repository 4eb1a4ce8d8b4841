/*
 * Identifies a user deletion job by its numeric id alone.
 */
package com.fenrivex.model.common.data

data class UserDeletionJob(
    val id: Long,
)
