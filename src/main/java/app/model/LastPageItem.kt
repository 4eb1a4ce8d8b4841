/*
 * Holds an item's id, name, dimensions, cover URL and group name, with hand-written equality, hash
 * and string forms over all six fields. Two items are equal only when every field matches, and
 * hashCode combines the same fields in the same order using the multiply-by-31 scheme, so equal
 * items hash alike.
 */
package app.model

class LastPageItem(
    val id: String,
    val name: String,
    val width: Int,
    val height: Int,
    val coverUrl: String,
    val groupName: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The type check also rejects null before any field is read.
        if (other !is LastPageItem) return false

        return id == other.id
                && name == other.name
                && width == other.width
                && height == other.height
                && coverUrl == other.coverUrl
                && groupName == other.groupName
    }

    /**
     * Keep this field list in step with equals, or equal items could hash differently and be
     * missed in sets and maps.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + coverUrl.hashCode()
        result = 31 * result + groupName.hashCode()
        return result
    }

    override fun toString(): String {
        return "LastPageItem(id=" + id +
                ", name=" + name +
                ", width=" + width +
                ", height=" + height +
                ", coverUrl=" + coverUrl +
                ", groupName=" + groupName +
                ")"
    }
}
