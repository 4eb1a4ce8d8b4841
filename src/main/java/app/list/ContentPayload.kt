/*
 * Immutable pair of a string tag and a long value, compared on both fields.
 */
package app.list

data class ContentPayload(
    val tag: String,
    val value: Long
)
