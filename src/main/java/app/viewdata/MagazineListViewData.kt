/*
 * Describes one magazine list row: its documents, colors, rubrics and optional more link, with the
 * raw type string read through derived flags.
 */
package app.viewdata

import com.fenrivex.model.common.data.LimitedEditions
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.model.common.data.toLibraryTypeOrNull

data class MagazineListViewData(
    override val id: Long,
    val slug: String,
    val type: String,
    val presentation: String,
    override val title: String,
    override val subtitle: String?,
    val rubrics: List<Rubric>,
    val more: MoreViewData?,
    val limitedEditions: LimitedEditions?,
    val showLimitedEditionsTimer: Boolean,
    override val content: List<MagazineDocumentViewData>,
    override val backgroundColor: String,
    override val fontColor: String,
    override val subtitleColor: String
) : ListViewData() {

    val isCategory: Boolean
        get() = type == "category"

    /**
     * True when toLibraryTypeOrNull recognizes the type string; an unrecognized string gives null
     * and so false.
     */
    val isLibraryType: Boolean
        get() = type.toLibraryTypeOrNull() != null

    val isLimitedEditions: Boolean
        get() = type == "limited_editions"

    fun hasVisibleMore(): Boolean {
        // Needs a non-null more, a non-null link and hide false; a missing more object counts as
        // not visible.
        return more?.link != null && !more.hide
    }
}
