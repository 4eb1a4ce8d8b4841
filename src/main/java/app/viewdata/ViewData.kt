/*
 * Root of the sealed view data tree: id, title, optional subtitle, three colours.
 */
package app.viewdata

sealed class ViewData {

    abstract val id: Long
    abstract val title: String
    abstract val subtitle: String?
    abstract val backgroundColor: String
    abstract val fontColor: String
    abstract val subtitleColor: String
}
