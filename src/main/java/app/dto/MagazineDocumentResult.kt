/*
 * Gson-mapped description of one magazine document: identity and timestamps, cover and page size,
 * publisher, rubrics, categories, language, favorite state, bookmarks, links and element page
 * limits. Every JSON field is mutable and nullable apart from isFavorite, and equals, hashCode and
 * toString each cover every serialized field. The transient cookies string stands outside that
 * set: JSON mapping, equality and the text form all ignore it, and it must be assigned before it
 * is read.
 */
package app.dto

import com.fenrivex.model.common.data.Covers
import com.fenrivex.model.common.data.Language
import com.fenrivex.model.common.data.Publisher
import com.fenrivex.model.common.data.Type
import com.google.gson.annotations.SerializedName

class MagazineDocumentResult {
    /**
     * Declared first but checked, hashed and printed last in the methods below, so moving it
     * changes the hash order only there.
     */
    @SerializedName("read_action_required")
    var readActionRequired: String? = null

    @Transient
    lateinit var cookies: String

    @SerializedName("id")
    var id: String? = null

    @SerializedName("created_at")
    var createDate: String? = null

    @SerializedName("updated_at")
    var updateDate: String? = null

    @SerializedName("cover")
    var cover: String? = null

    @SerializedName("width")
    var width: Int? = null

    @SerializedName("height")
    var height: Int? = null

    @SerializedName("orientation")
    var orientation: String? = null

    @SerializedName("released_at")
    var releaseDate: String? = null

    @SerializedName("publisher")
    var publisher: Publisher? = null

    @SerializedName("rubrics")
    var rubrics: List<RubricResult>? = null

    @SerializedName("categories")
    var categories: List<CategoryResult>? = null

    @SerializedName("language")
    var language: Language? = null

    @SerializedName("country")
    var country: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("pages")
    var pages: Int? = null

    @SerializedName("filesize")
    var fileSize: Int? = null

    @SerializedName("type")
    var type: Type? = null

    @SerializedName("group")
    var group: GroupResult? = null

    @SerializedName("covers")
    var covers: Covers? = null

    /**
     * Gson creates the object through the no-argument constructor, so when is_favorite is missing
     * this stays false rather than null.
     */
    @SerializedName("is_favorite")
    var isFavorite: Boolean = false

    /**
     * A null list and an empty list differ in both equals and hashCode.
     */
    @SerializedName("bookmarks")
    var bookmarks: List<Int>? = null

    /**
     * Gson accepts either share_link or web_url when reading, taking the last one it meets if both
     * appear, and writes only share_link.
     */
    @SerializedName(value = "share_link", alternate = ["web_url"])
    var shareLink: String? = null

    @SerializedName("pdf_url")
    var pdfUrl: String? = null

    /**
     * Both limits are nullable, so a document without them keeps null rather than zero.
     */
    @SerializedName("elements_target_page_max_width")
    var elementsTargetPageMaxWidth: Float? = null

    @SerializedName("elements_target_page_max_height")
    var elementsTargetPageMaxHeight: Float? = null

    /**
     * Lists compare element by element in order, so the same bookmarks in a different order make
     * two documents unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MagazineDocumentResult) {
            return false
        }
        if (this.id != other.id) {
            return false
        }
        if (this.createDate != other.createDate) {
            return false
        }
        if (this.updateDate != other.updateDate) {
            return false
        }
        if (this.cover != other.cover) {
            return false
        }
        if (this.width != other.width) {
            return false
        }
        if (this.height != other.height) {
            return false
        }
        if (this.orientation != other.orientation) {
            return false
        }
        if (this.releaseDate != other.releaseDate) {
            return false
        }
        if (this.publisher != other.publisher) {
            return false
        }
        if (this.rubrics != other.rubrics) {
            return false
        }
        if (this.categories != other.categories) {
            return false
        }
        if (this.language != other.language) {
            return false
        }
        if (this.country != other.country) {
            return false
        }
        if (this.title != other.title) {
            return false
        }
        if (this.description != other.description) {
            return false
        }
        if (this.pages != other.pages) {
            return false
        }
        if (this.fileSize != other.fileSize) {
            return false
        }
        if (this.type != other.type) {
            return false
        }
        if (this.group != other.group) {
            return false
        }
        if (this.covers != other.covers) {
            return false
        }
        if (this.isFavorite != other.isFavorite) {
            return false
        }
        if (this.bookmarks != other.bookmarks) {
            return false
        }
        if (this.shareLink != other.shareLink) {
            return false
        }
        if (this.pdfUrl != other.pdfUrl) {
            return false
        }
        // Casting to Any? makes the check use boxed Float equals instead of IEEE comparison, so
        // NaN equals NaN and 0.0 differs from -0.0, matching the Float hashCode used below.
        if (this.elementsTargetPageMaxWidth as Any? != other.elementsTargetPageMaxWidth as Any?) {
            return false
        }
        if (this.elementsTargetPageMaxHeight as Any? != other.elementsTargetPageMaxHeight as Any?) {
            return false
        }
        if (this.readActionRequired != other.readActionRequired) {
            return false
        }
        return true
    }

    /**
     * Running sum: each field's hash, or 0 for null, is added and then multiplied by 31, and Int
     * overflow wraps silently. A false isFavorite still contributes 1237 (true gives 1231), so it
     * shifts the result even when every other field is null.
     */
    override fun hashCode(): Int {
        var result = 0
        result = (result + (id?.hashCode() ?: 0)) * 31
        result = (result + (createDate?.hashCode() ?: 0)) * 31
        result = (result + (updateDate?.hashCode() ?: 0)) * 31
        result = (result + (cover?.hashCode() ?: 0)) * 31
        result = (result + (width?.hashCode() ?: 0)) * 31
        result = (result + (height?.hashCode() ?: 0)) * 31
        result = (result + (orientation?.hashCode() ?: 0)) * 31
        result = (result + (releaseDate?.hashCode() ?: 0)) * 31
        result = (result + (publisher?.hashCode() ?: 0)) * 31
        result = (result + (rubrics?.hashCode() ?: 0)) * 31
        result = (result + (categories?.hashCode() ?: 0)) * 31
        result = (result + (language?.hashCode() ?: 0)) * 31
        result = (result + (country?.hashCode() ?: 0)) * 31
        result = (result + (title?.hashCode() ?: 0)) * 31
        result = (result + (description?.hashCode() ?: 0)) * 31
        result = (result + (pages?.hashCode() ?: 0)) * 31
        result = (result + (fileSize?.hashCode() ?: 0)) * 31
        result = (result + (type?.hashCode() ?: 0)) * 31
        result = (result + (group?.hashCode() ?: 0)) * 31
        result = (result + (covers?.hashCode() ?: 0)) * 31
        result = (result + (isFavorite.hashCode())) * 31
        result = (result + (bookmarks?.hashCode() ?: 0)) * 31
        result = (result + (shareLink?.hashCode() ?: 0)) * 31
        result = (result + (pdfUrl?.hashCode() ?: 0)) * 31
        result = (result + (elementsTargetPageMaxWidth?.hashCode() ?: 0)) * 31
        result = (result + (elementsTargetPageMaxHeight?.hashCode() ?: 0)) * 31
        // The last field is added without a multiplication, so it enters the result as its raw
        // string hash.
        result = result + (readActionRequired?.hashCode() ?: 0)
        return result
    }

    /**
     * cookies is not read here, so printing a document before cookies is assigned does not throw.
     */
    override fun toString(): String {
        return "MagazineDocumentResult(id=" +
                "$id, createDate=$createDate, updateDate=$updateDate, cover=$cover, width=" +
                "$width, height=$height, orientation=$orientation, releaseDate=$releaseDate, publisher=" +
                "$publisher, rubrics=$rubrics, categories=$categories, language=$language, country=" +
                "$country, title=$title, description=$description, pages=$pages, fileSize=" +
                "$fileSize, type=$type, group=$group, covers=$covers, isFavorite=" +
                "$isFavorite, bookmarks=$bookmarks, shareLink=$shareLink, pdfUrl=" +
                "$pdfUrl, elementsTargetPageMaxWidth=$elementsTargetPageMaxWidth, elementsTargetPageMaxHeight=" +
                "$elementsTargetPageMaxHeight, readActionRequired=$readActionRequired)"
    }
}
