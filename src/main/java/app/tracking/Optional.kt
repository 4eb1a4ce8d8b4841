/*
 * Boxes a nullable value; equality and hash follow the wrapped value, so two empty wrappers are
 * equal and hash to 0.
 */
package app.tracking

class Optional<T>(private val value: T?) {

    fun getValue(): T? {
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Optional<*>) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Optional(value=$value)"
    }
}
