/*
 * Wraps a titled list of top-search items for display. Equality and hashing compare only content
 * and title, because id and the other overridden fields are fixed constants.
 */
package app.viewdata

class TopSearchListViewData(
    override val content: List<TopSearchViewData>,
    override val title: String
) : ListViewData() {

    override val id: Long = -1

    val imageUrl: String? = null

    val description: String = ""

    override val backgroundColor: String = ""

    override val subtitleColor: String = ""

    override val subtitle: String? = null

    override val fontColor: String = ""


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TopSearchListViewData) {
            return false
        }

        if (content != other.content) {
            return false
        }
        if (title != other.title) {
            return false
        }
        return true
    }

    /**
     * Combines the content and title hashes with the usual 31 multiplier, matching equals, which
     * compares the same two fields.
     */
    override fun hashCode(): Int {
        var result = content.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        return "TopSearchListViewData(content=$content, title=$title)"
    }

}
