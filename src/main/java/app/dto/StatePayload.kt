package app.dto

import e6.c_2

/**
 * Unlike the other payloads, the constructor is public, so callers supply the type string.
 */
internal data class StatePayload(
    @c_2("type") private val type: String
) {
    companion object Factory
}
