/*
 * Immutable Gson-mapped value that wraps a BaseItemResult with a title, subtitle, type string and
 * three ColorResult colors, all nullable. Equality, hashing and the text form all cover the same
 * seven constructor properties, so two instances built from identical JSON compare equal and land
 * in the same hash bucket.
 */
package app.dto

import com.google.gson.annotations.SerializedName

class BoxedItemResult constructor(
    @SerializedName("item")
    val item: BaseItemResult?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("subtitle")
    val subtitle: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("background_color")
    val backgroundColor: ColorResult?,
    @SerializedName("font_color")
    val fontColor: ColorResult?,
    @SerializedName("subtitle_color")
    val subtitleColor: ColorResult?
) {
    /**
     * The nested item and the colors are compared through their own equals, so deep equality
     * depends on those classes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is BoxedItemResult) {
            return false
        }
        if (this.item != other.item) {
            return false
        }
        if (this.title != other.title) {
            return false
        }
        if (this.subtitle != other.subtitle) {
            return false
        }
        if (this.type != other.type) {
            return false
        }
        if (this.backgroundColor != other.backgroundColor) {
            return false
        }
        if (this.fontColor != other.fontColor) {
            return false
        }
        if (this.subtitleColor != other.subtitleColor) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Each field's hash, or 0 for null, is added and the sum is multiplied by 31, except after
        // the last field; with only subtitleColor set and hashing to 5, the result is 5.
        var result = 0
        result = (result + (item?.hashCode() ?: 0)) * 31
        result = (result + (title?.hashCode() ?: 0)) * 31
        result = (result + (subtitle?.hashCode() ?: 0)) * 31
        result = (result + (type?.hashCode() ?: 0)) * 31
        result = (result + (backgroundColor?.hashCode() ?: 0)) * 31
        result = (result + (fontColor?.hashCode() ?: 0)) * 31
        result = result + (subtitleColor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BoxedItemResult(item=$item, title=$title, subtitle=$subtitle, type=$type, backgroundColor=$backgroundColor, fontColor=$fontColor, subtitleColor=$subtitleColor)"
    }
}
