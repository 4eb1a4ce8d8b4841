package app.dto

/**
 * An object carrying a value and an optional title, the link to the next page.
 */
interface Titled<out T> {
    val value: T
    val label: String?
}
