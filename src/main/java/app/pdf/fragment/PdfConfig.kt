/*
 * Holds every setting a PDF viewer session is opened with: document source, title, starting page,
 * optional initial search term, scroll mode and direction, cover size, feature switches,
 * back-button icon, link highlighting, blurred pages and UI strings. Being Serializable, the whole
 * object can be written out and restored as one value, and its hand-written equals, hashCode and
 * toString each cover all 24 constructor properties, as a data class would.
 */
package app.pdf.fragment

import app.highlight.LinkHighlightConfig
import app.pdf.blur.BlurredPageManager
import app.pdfviewer.ui.ScrollDirection
import app.pdfviewer.ui.ScrollMode
import app.databinding.SearchPageResult
import pdf.source.AbstractDocumentSource
import java.io.Serializable

/**
 * Only pageIndex, pageScrollMode and pageScrollDirection are var; since equals and hashCode read
 * them, changing one while the object is a hash-set element or map key leaves it under a stale
 * hash. Java serialization succeeds only if every property's runtime value, including source and
 * the list elements, is itself serializable. Any new property must be added to equals, hashCode
 * and toString alike.
 */
class PdfConfig(
    val title: String,
    val source: AbstractDocumentSource,
    var pageIndex: Int,
    val initialSearchTerm: String?,
    var pageScrollMode: ScrollMode,
    var pageScrollDirection: ScrollDirection,
    val styleConfig: SearchPageResult? = null,
    val coverWidth: Int,
    val coverHeight: Int,
    val lastPageFeature: Boolean,
    val embeddedPdfLinksFeature: Boolean,
    val mediaElementsFeature: Boolean,
    val extractTextFeature: Boolean,
    val bookmarksFeature: Boolean,
    val overviewFeature: Boolean,
    val searchFeature: Boolean,
    val settingsFeature: Boolean,
    val thumbnailBarFeature: Boolean,
    val showMenuBrieflyFeature: Boolean,
    val showMenuBackButtonFeature: Boolean,
    val customBackButtonIcon: Int?,
    /** PDF link highlight appearance. */
    val linkHighlightConfig: LinkHighlightConfig = LinkHighlightConfig(true),
    /** Pages to be shown blurred. */
    val blurredPages: List<BlurredPageManager.BlurredPage> = emptyList(),
    /** UI strings used by the viewer. */
    val strings: PdfStrings = PdfStrings()
) : Serializable {
    /**
     * Returns true only when all 24 properties match; the identity check settles comparison with
     * itself early, and the is check rejects null and other types.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PdfConfig) return false

        if (title != other.title) return false
        if (source != other.source) return false
        if (pageIndex != other.pageIndex) return false
        if (initialSearchTerm != other.initialSearchTerm) return false
        if (pageScrollMode != other.pageScrollMode) return false
        if (pageScrollDirection != other.pageScrollDirection) return false
        // Kotlin's != is null-safe for nullable properties such as styleConfig and
        // customBackButtonIcon: two nulls are equal, null against a value is not.
        if (styleConfig != other.styleConfig) return false
        if (coverWidth != other.coverWidth) return false
        if (coverHeight != other.coverHeight) return false
        if (lastPageFeature != other.lastPageFeature) return false
        if (embeddedPdfLinksFeature != other.embeddedPdfLinksFeature) return false
        if (mediaElementsFeature != other.mediaElementsFeature) return false
        if (extractTextFeature != other.extractTextFeature) return false
        if (bookmarksFeature != other.bookmarksFeature) return false
        if (overviewFeature != other.overviewFeature) return false
        if (searchFeature != other.searchFeature) return false
        if (settingsFeature != other.settingsFeature) return false
        if (thumbnailBarFeature != other.thumbnailBarFeature) return false
        if (showMenuBrieflyFeature != other.showMenuBrieflyFeature) return false
        if (showMenuBackButtonFeature != other.showMenuBackButtonFeature) return false
        if (customBackButtonIcon != other.customBackButtonIcon) return false
        if (linkHighlightConfig != other.linkHighlightConfig) return false
        // List equality compares elements pairwise in order, so the same blurred pages in another
        // order make two configs unequal.
        if (blurredPages != other.blurredPages) return false
        if (strings != other.strings) return false

        return true
    }

    /**
     * Folds each property in as 31 * result + hash, in the same order as equals, so equal configs
     * give equal hashes; nulls add 0 and Int overflow wraps silently. If title hashes to 5 and
     * source to 7, the result after the second step is 31 * 5 + 7 = 162.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + pageIndex.hashCode()
        result = 31 * result + (initialSearchTerm?.hashCode() ?: 0)
        result = 31 * result + pageScrollMode.hashCode()
        result = 31 * result + pageScrollDirection.hashCode()
        result = 31 * result + (styleConfig?.hashCode() ?: 0)
        result = 31 * result + coverWidth.hashCode()
        result = 31 * result + coverHeight.hashCode()
        // Boolean.hashCode gives 1231 for true and 1237 for false, so flipping one feature switch
        // changes the hash.
        result = 31 * result + lastPageFeature.hashCode()
        result = 31 * result + embeddedPdfLinksFeature.hashCode()
        result = 31 * result + mediaElementsFeature.hashCode()
        result = 31 * result + extractTextFeature.hashCode()
        result = 31 * result + bookmarksFeature.hashCode()
        result = 31 * result + overviewFeature.hashCode()
        result = 31 * result + searchFeature.hashCode()
        result = 31 * result + settingsFeature.hashCode()
        result = 31 * result + thumbnailBarFeature.hashCode()
        result = 31 * result + showMenuBrieflyFeature.hashCode()
        result = 31 * result + showMenuBackButtonFeature.hashCode()
        result = 31 * result + (customBackButtonIcon?.hashCode() ?: 0)
        result = 31 * result + linkHighlightConfig.hashCode()
        result = 31 * result + blurredPages.hashCode()
        result = 31 * result + strings.hashCode()
        return result
    }

    /**
     * Prints the properties in constructor order; source and the nested configs appear through
     * their own toString.
     */
    override fun toString(): String {
        return "PdfConfig(" +
            "title=$title, " +
            "source=$source, " +
            "pageIndex=$pageIndex, " +
            "initialSearchTerm=$initialSearchTerm, " +
            "pageScrollMode=$pageScrollMode, " +
            "pageScrollDirection=$pageScrollDirection, " +
            "styleConfig=$styleConfig, " +
            "coverWidth=$coverWidth, " +
            "coverHeight=$coverHeight, " +
            "lastPageFeature=$lastPageFeature, " +
            "embeddedPdfLinksFeature=$embeddedPdfLinksFeature, " +
            "mediaElementsFeature=$mediaElementsFeature, " +
            "extractTextFeature=$extractTextFeature, " +
            "bookmarksFeature=$bookmarksFeature, " +
            "overviewFeature=$overviewFeature, " +
            "searchFeature=$searchFeature, " +
            "settingsFeature=$settingsFeature, " +
            "thumbnailBarFeature=$thumbnailBarFeature, " +
            "showMenuBrieflyFeature=$showMenuBrieflyFeature, " +
            "showMenuBackButtonFeature=$showMenuBackButtonFeature, " +
            "customBackButtonIcon=$customBackButtonIcon, " +
            "linkHighlightConfig=$linkHighlightConfig, " +
            "blurredPages=$blurredPages" +
            ", strings=$strings" +
            ")"
    }
}
