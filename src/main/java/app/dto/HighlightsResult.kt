package app.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO result for the highlights.
 * @param groupName the group names.
 * @param text the highlighted texts.
 */
data class HighlightsResult(
    @SerializedName("group_name") private val groupName: Array<String?>?,
    @SerializedName("text") val text: Array<String?>?
) {
    // Arrays are compared and hashed by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HighlightsResult

        // A null array equals only another null array; non-null arrays match when their elements
        // are equal in order.
        if (groupName != null) {
            if (other.groupName == null) return false
            if (!groupName.contentEquals(other.groupName)) return false
        } else if (other.groupName != null) return false
        if (text != null) {
            if (other.text == null) return false
            if (!text.contentEquals(other.text)) return false
        } else if (other.text != null) return false

        return true
    }

    override fun hashCode(): Int {
        // Null arrays hash to 0, so equal objects always share a hash code.
        var result = groupName?.contentHashCode() ?: 0
        result = 31 * result + (text?.contentHashCode() ?: 0)
        return result
    }
}
