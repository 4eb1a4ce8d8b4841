package app.list

/**
 * Item of the dropdown list shown by [DropdownArrayAdapter].
 */
sealed class DropdownItem(
    open val id: Int,
    open val icon: Int?
)
