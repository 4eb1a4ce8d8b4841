package app.list

/**
 * A row of a list screen; each adapter tells its kinds of rows apart by type.
 */
interface ListItem
