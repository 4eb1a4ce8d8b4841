package app.device

/**
 * Gives the id this installation sends to the backend as its device token.
 */
interface UuidProvider {
    fun getUuid(): String
}
