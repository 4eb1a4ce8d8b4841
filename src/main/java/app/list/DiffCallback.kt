/*
 * Bridges DiffUtil's position-based callbacks to item comparisons: each override looks up the old
 * and new item at the given positions and passes them to the checks a subclass supplies.
 */
package app.list

import androidx.recyclerview.widget.DiffUtil

abstract class DiffCallback<Item>(
    private val oldList: List<Item>,
    private val newList: List<Item>
) : DiffUtil.Callback() {

    abstract fun isSameItem(oldItem: Item, newItem: Item): Boolean

    abstract fun isSameContent(oldItem: Item, newItem: Item): Boolean

    /**
     * Returning null means there is no payload, so a changed row is rebound in full.
     */
    open fun payloadFor(oldItem: Item, newItem: Item): Any? = null

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? =
        payloadFor(oldList[oldItemPosition], newList[newItemPosition])

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return isSameItem(oldList[oldItemPosition], newList[newItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return isSameContent(oldList[oldItemPosition], newList[newItemPosition])
    }
}
