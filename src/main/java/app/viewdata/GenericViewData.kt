/*
 * Base for ViewData subclasses that carry one value of type T.
 */
package app.viewdata

sealed class GenericViewData<T> : ViewData() {
    abstract val value: T
}
