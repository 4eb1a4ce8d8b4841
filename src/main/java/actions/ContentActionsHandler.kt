/*
 * Declares the callbacks holders use to get an item's menu state and dropdown entries, and to
 * report selections, hidden content and removed holders.
 */
package actions

import app.list.DropdownItem
import app.util.IconButtonState
import app.viewdata.ContentItem

interface ContentActionsHandler {
    fun getContentMenu(content: ContentItem): IconButtonState?
    fun getDropdownItems(content: ContentItem): List<DropdownItem>?
    fun onDropdownItemSelected(content: ContentItem, dropdownItem: DropdownItem)
    fun onContentHidden(content: ContentItem)
    fun onHolderRemoved(holderId: String)
}
