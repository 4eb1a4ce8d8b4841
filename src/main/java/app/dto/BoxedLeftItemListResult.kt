/*
 * Gson-mapped list entry extending BaseItemResult, with mutable nullable description, id, image
 * covers and name. Its equals and hashCode never call the superclass, so only these four fields
 * decide equality.
 */
package app.dto

import com.fenrivex.model.common.data.Covers
import com.google.gson.annotations.SerializedName

class BoxedLeftItemListResult : BaseItemResult() {
    @SerializedName("description")
    var description: String? = null
    @SerializedName("id")
    var id: Long? = null
    @SerializedName("images")
    var images: List<Covers>? = null
    @SerializedName("name")
    var name: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is BoxedLeftItemListResult) {
            return false
        }
        if (this.description != other.description) {
            return false
        }
        if (this.id != other.id) {
            return false
        }
        if (this.images != other.images) {
            return false
        }
        if (this.name != other.name) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Worked case: with only id = 1L set, the steps give 0, 31, 961 and then 961, because name
        // is added without a final multiplication.
        var result = 0
        result = (result + (description?.hashCode() ?: 0)) * 31
        result = (result + (id?.hashCode() ?: 0)) * 31
        result = (result + (images?.hashCode() ?: 0)) * 31
        result = result + (name?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BoxedLeftItemListResult(description=" +
                "$description, id=$id, images=$images, name=$name)"
    }
}
