/*
 * List row that carries a header text, which may be null.
 */
package app.list

data class HeaderItemViewData(val text: String?) : ListItem
