/*
 * Lists scroll modes, where every mode except NONE counts as scrollable.
 */
package app.base

enum class ScrollMode {
    NONE, FIXED, AUTO;

    val isScrollable: Boolean
        get() = this != NONE
}
