/*
 * Holds one boxed-list response as Gson fills it from JSON, with every field nullable and null by
 * default. toBoxedLists reads it to build the domain sections. equals, hashCode and toString all
 * cover the same ten fields, so two results with equal content compare equal and hash alike.
 */
package app.dto

import com.google.gson.annotations.SerializedName

/**
 * Implements BoxedResult for every field except items, which belongs only to this class.
 */
class BoxedListResult : BoxedResult {
    /**
     * Setters are private, so once Gson has written the fields by reflection, no outside code can
     * change them.
     */
    @SerializedName("id")
    override var id: Long? = null
        private set

    @SerializedName("type")
    override var type: String? = null
        private set

    @SerializedName("presentation")
    override var presentation: String? = null
        private set

    @SerializedName("title")
    override var title: String? = null
        private set

    @SerializedName("subtitle")
    override var subtitle: String? = null
        private set

    @SerializedName("more")
    override var more: MoreInfoResult? = null
        private set

    /**
     * Entries may themselves be null; toBoxedLists drops those.
     */
    @SerializedName("items")
    var items: List<BoxedItemResult?>? = null
        private set

    @SerializedName("background_color")
    override var backgroundColor: ColorResult? = null
        private set

    @SerializedName("font_color")
    override var fontColor: ColorResult? = null
        private set

    @SerializedName("subtitle_color")
    override var subtitleColor: ColorResult? = null
        private set

    /**
     * Compares field by field, with items compared element by element through List equality; the
     * last line amounts to returning subtitleColor == o.subtitleColor.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is BoxedListResult) return false
        if (id != o.id) return false
        if (type != o.type) return false
        if (presentation != o.presentation) return false
        if (title != o.title) return false
        if (subtitle != o.subtitle) return false
        if (more != o.more) return false
        if (items != o.items) return false
        if (backgroundColor != o.backgroundColor) return false
        if (fontColor != o.fontColor) return false
        return if (subtitleColor != o.subtitleColor) false else true
    }

    /**
     * Combines the field hashes in the order equals checks them, using multiplier 31 and counting
     * a null field as 0, so an all-null instance hashes to 0.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (presentation?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (more?.hashCode() ?: 0)
        result = 31 * result + (items?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (fontColor?.hashCode() ?: 0)
        result = 31 * result + (subtitleColor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BoxedListResult(" +
                "id=$id, " +
                "type=$type, " +
                "presentation=$presentation, " +
                "title=$title, " +
                "subtitle=$subtitle, " +
                "more=$more, " +
                "items=$items, " +
                "backgroundColor=$backgroundColor, " +
                "fontColor=$fontColor, " +
                "subtitleColor=$subtitleColor)"
    }
}
