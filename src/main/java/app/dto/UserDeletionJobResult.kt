package app.dto

import serial.SerialName

/**
 * Only the job id is read, and it may be absent.
 */
data class UserDeletionJobResult(
    @SerialName("id") val id: Long?,
)
