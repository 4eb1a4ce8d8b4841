package app.dto

/**
 * An object carrying a value and an optional label.
 * @param T the type of the value of the object.
 * @property value the value.
 * @property label2 the optional label.
 */
interface Labeled<out T> {
    /**
     * Covariant in T: a Labeled<Int> also serves as Labeled<Number>.
     */
    val value: T
    val label2: String?
}
