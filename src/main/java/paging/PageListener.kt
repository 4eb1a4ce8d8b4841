/*
 * Contract for reloading content and for showing a page chosen by its index.
 */
package paging

interface PageListener {
    fun reload()
    fun showPage(pageIndex: Int)
}
