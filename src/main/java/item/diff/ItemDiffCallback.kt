/*
 * Tells the list differ whether two ListItem entries are the same item and whether their visible
 * content changed. Only UserProfile and ProgressItem pairs are handled, and mixed or other types
 * always count as different.
 */
package item.diff

import app.list.DiffCallback
import app.list.ListItem
import app.profile.ProgressItem
import app.profile.UserProfile

class ItemDiffCallback(
    oldList: List<ListItem>,
    newList: List<ListItem>
) : DiffCallback<ListItem>(oldList, newList) {

    /**
     * Profiles match by id, and any two ProgressItems count as the same item.
     */
    override fun isSameItem(oldItem: ListItem, newItem: ListItem): Boolean {
        return when {
            oldItem is UserProfile && newItem is UserProfile -> {
                oldItem.id == newItem.id
            }
            oldItem is ProgressItem && newItem is ProgressItem -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Profiles are unchanged when name and avatar url match, and two null avatars compare equal.
     */
    override fun isSameContent(oldItem: ListItem, newItem: ListItem): Boolean {
        return when {
            oldItem is UserProfile && newItem is UserProfile -> {
                oldItem.name == newItem.name && oldItem.avatar?.url == newItem.avatar?.url
            }
            oldItem is ProgressItem && newItem is ProgressItem -> {
                true
            }
            else -> {
                false
            }
        }
    }
}
