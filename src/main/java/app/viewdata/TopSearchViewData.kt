/*
 * Carries one top-search entry as a content item: its id, group, cover, size limits, dimensions
 * and share link. Equality and hashing cover all nine constructor values, including the private
 * maxWidth, so two entries match only when every field matches.
 */
package app.viewdata

class TopSearchViewData(
    val id: Int,
    val groupId: Long,
    val groupName: String,
    val cover: String,
    private val maxWidth: Int,
    val maxHeight: Int,
    val width: Int,
    val height: Int,
    val shareLink: String) : ContentItem() {

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is TopSearchViewData) {
            return false
        }
        if(id != other.id) {
            return false
        }
        if(groupId != other.groupId) {
            return false
        }
        if(groupName != other.groupName) {
            return false
        }
        if(cover != other.cover) {
            return false
        }
        if(maxWidth != other.maxWidth) {
            return false
        }
        if(maxHeight != other.maxHeight) {
            return false
        }
        if(width != other.width) {
            return false
        }
        if(height != other.height) {
            return false
        }
        if(shareLink != other.shareLink) {
            return false
        }
        return true
    }

    /**
     * Folds in each field in order, multiplying the running value by 31 before adding the next;
     * with id 1 and groupId 2, the first step gives 1*31+2 = 33. Int overflow wraps silently, and
     * height is added as a raw Int, which equals its own hash.
     */
    override fun hashCode(): Int {
        var result = id
        result = result.hashCode() * 31 + groupId.hashCode()
        result = result * 31 + groupName.hashCode()
        result = result * 31 + cover.hashCode()
        result = result * 31 + maxWidth.hashCode()
        result = result * 31 + maxHeight.hashCode()
        result = result * 31 + width.hashCode()
        result = (result * 31 + height) * 31 + shareLink.hashCode()
        return result
    }

    override fun toString(): String {
        return "TopSearchViewData(id=$id, groupId=$groupId, groupName=$groupName," +
                " cover=$cover, maxWidth=$maxWidth, maxHeight=$maxHeight," +
                " width=$width, height=$height, shareLink=$shareLink)"
    }
}
