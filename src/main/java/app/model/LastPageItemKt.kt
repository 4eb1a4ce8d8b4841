/*
 * Marks an item invalid if any text field is empty or either dimension is not positive.
 */
package app.model

val LastPageItem.isInvalid: Boolean
    get() = id.isEmpty() || name.isEmpty() || width <= 0 || height <= 0 || coverUrl.isEmpty() || groupName.isEmpty()
