/*
 * Holds the more-info block of a response as Gson reads it, with all four fields nullable and
 * privately settable.
 */
package app.dto

import com.google.gson.annotations.SerializedName

class MoreInfoResult {
    @SerializedName("hide")
    var hide: Boolean? = null
        private set

    @SerializedName("link")
    var link: String? = null
        private set

    @SerializedName("link_color")
    var linkColor: ColorResult? = null
        private set

    @SerializedName("arrow_color")
    var arrowColor: ColorResult? = null
        private set

    /**
     * Equal only when all four fields match; the last line just returns whether the arrowColor
     * values are equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is MoreInfoResult) return false
        if (hide != o.hide) return false
        if (link != o.link) return false
        if (linkColor != o.linkColor) return false
        return if (arrowColor != o.arrowColor) false else true
    }

    /**
     * Mixes the four field hashes with multiplier 31, counting null as 0, over the same fields
     * that equals checks.
     */
    override fun hashCode(): Int {
        var result = hide?.hashCode() ?: 0
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + (linkColor?.hashCode() ?: 0)
        result = 31 * result + (arrowColor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MoreInfoResult(hide=$hide, link=$link, linkColor=$linkColor, arrowColor=$arrowColor)"
    }
}
