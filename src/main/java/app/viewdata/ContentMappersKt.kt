/*
 * Converts content-list models (categories, charts, magazine documents, boxed items and top
 * searches) into view data for display. mapContentList picks a section mapper by the list's
 * runtime type. Each section mapper resolves its colors through value(isDarkTheme) and hands its
 * items to a per-item mapper. Image sizes travel down as (width, height) limit pairs: when either
 * side is zero the source size is kept, otherwise scaleToFit is applied. An item shows a badge
 * only when its id is in badgedMagazineIds, and buildSections always puts a rubric list ahead of
 * the non-empty document lists.
 */
package app.viewdata

import app.tracking.scaleToFit
import com.fenrivex.model.common.data.BoxedFullItem
import com.fenrivex.model.common.data.BoxedFullItemList
import com.fenrivex.model.common.data.BoxedLeftItem
import com.fenrivex.model.common.data.BoxedLeftItemList
import com.fenrivex.model.common.data.BoxedRightItem
import com.fenrivex.model.common.data.BoxedRightItemList
import com.fenrivex.model.common.data.Category
import com.fenrivex.model.common.data.CategoryList
import com.fenrivex.model.common.data.Chart
import com.fenrivex.model.common.data.ChartList
import com.fenrivex.model.common.data.ContentList
import com.fenrivex.model.common.data.Covers
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.MagazineDocumentList
import com.fenrivex.model.common.data.TopSearch
import com.fenrivex.model.common.data.isLimitedEdition
import com.fenrivex.model.common.data.getMediumCover
import com.fenrivex.model.common.data.toRubric
import com.fenrivex.model.common.data.value

/**
 * Splits a title at its first "&" onto two lines; the ampersand stays next to the shorter first part
 * or starts the second line otherwise.
 */
private fun formatAmpersandTitle(title: String): String {
    // Only parts[0] and parts[1] go into the result, so with a single "&" the whole title is kept
    // across the two lines.
    val parts = title.split("&")
    if (parts.size > 1) {
        val part1 = parts[0].trim()
        val part2 = parts[1].trim()
        return buildString {
            // Example: "Arts & Crafts" trims to "Arts" (4) and "Crafts" (6); 4 <= 6 gives "Arts
            // &\nCrafts", while "Crafts & Arts" gives "Crafts\n& Arts".
            if (part1.length <= part2.length)
                append(part1).append(" &\n").append(part2)
            else
                append(part1).append("\n& ").append(part2)
        }
    }
    // Without an "&" the split yields one part, and the title comes back unchanged.
    return title
}

/**
 * Always works from the small cover: the scaled pair is passed as the first two arguments of
 * small.copy. A zero on either side of maxSize means there is no limit, so small is returned as
 * is.
 */
private fun Covers.toScaledCover(maxSize: Pair<Int, Int>) = maxSize.let {
    if (it.first != 0 && it.second != 0) {
        val current = Pair(small.width, small.height)
        val new = scaleToFit(it, current)
        small.copy(new.first, new.second)
    } else {
        small
    }
}

fun ChartListViewData.removeEmptyGroups(): ChartListViewData =
    copy(
        content = content.filter {
            // Drops chart groups that have no charts, so no empty group reaches the view.
            it.charts.isNotEmpty()
        }
    )

/**
 * A null badgedMagazineIds means no badge; otherwise the single item is badged when its id is in
 * the list. This section also resolves content font and subtitle colors, which the left and right
 * sections do not.
 */
fun BoxedFullItemList.mapBoxedFullSection(
    badgedMagazineIds: List<String>?,
    maxPageSize: Pair<Int, Int>,
    isDarkTheme: Boolean,
) = BoxedFullItemListViewData(
    id = id,
    type = type,
    title = title,
    subtitle = subtitle,
    value = item.mapBoxedFullItem(maxPageSize, badgedMagazineIds?.contains(item.id) ?: false),
    contentBackgroundColor = itemBackgroundColor.value(isDarkTheme),
    contentFontColor = itemFontColor.value(isDarkTheme),
    contentSubtitleColor = itemSubtitleColor.value(isDarkTheme),
    backgroundColor = backgroundColor.value(isDarkTheme),
    fontColor = fontColor.value(isDarkTheme),
    subtitleColor = subtitleColor.value(isDarkTheme),
)

/**
 * cover, width and height are copied unchanged; only covers and images are scaled to maxPageSize.
 */
fun BoxedFullItem.mapBoxedFullItem(maxPageSize: Pair<Int, Int>, hasBadge: Boolean) =
    BoxedFullItemViewData(
        id = id,
        title = title,
        description = description,
        cover = cover,
        width = width,
        height = height,
        group = group,
        covers = covers?.toScaledCover(maxPageSize),
        images = images.map { it.toScaledCover(maxPageSize) },
        hasBadge = hasBadge,
    )

fun BoxedLeftItemList.mapBoxedLeftSection(maxCoverSize: Pair<Int, Int>, isDarkTheme: Boolean) =
    BoxedLeftItemListViewData(
        id = id,
        type = type,
        title = title,
        subtitle = subtitle,
        value = item.mapBoxedLeftItem(maxCoverSize),
        contentBackgroundColor = itemBackgroundColor.value(isDarkTheme),
        backgroundColor = backgroundColor.value(isDarkTheme),
        fontColor = fontColor.value(isDarkTheme),
        subtitleColor = subtitleColor.value(isDarkTheme),
    )

/**
 * The model's name becomes the view title.
 */
fun BoxedLeftItem.mapBoxedLeftItem(maxCoverSize: Pair<Int, Int>) = BoxedLeftItemViewData(
    id = id,
    title = name,
    description = description,
    images = images.map { it.toScaledCover(maxCoverSize) }
)

/**
 * Badge rule matches the full section: a null list or a missing id gives no badge.
 */
fun BoxedRightItemList.mapBoxedRightSection(
    badgedMagazineIds: List<String>?,
    maxPageSize: Pair<Int, Int>,
    isDarkTheme: Boolean,
) = BoxedRightItemListViewData(
    id = id,
    type = type,
    title = title,
    subtitle = subtitle,
    value = item.mapBoxedRightItem(maxPageSize, badgedMagazineIds?.contains(item.id) ?: false),
    contentBackgroundColor = itemBackgroundColor.value(isDarkTheme),
    backgroundColor = backgroundColor.value(isDarkTheme),
    fontColor = fontColor.value(isDarkTheme),
    subtitleColor = subtitleColor.value(isDarkTheme),
)

fun BoxedRightItem.mapBoxedRightItem(maxPageSize: Pair<Int, Int>, hasBadge: Boolean) =
    BoxedRightItemViewData(
        id = id,
        cover = cover,
        images = images.map { it.toScaledCover(maxPageSize) },
        group = group,
        title = title,
        description = description,
        hasBadge = hasBadge,
    )

fun CategoryList.mapCategorySection(isDarkTheme: Boolean) = CategoryListViewData(
    id = id,
    title = title,
    subtitle = subtitle,
    content = items.map {
        // Every category gets the section's own id as its parentId.
        it.mapCategory(id)
    },
    more = more?.toMoreViewData(isDarkTheme),
    backgroundColor = backgroundColor.value(isDarkTheme),
    fontColor = fontColor.value(isDarkTheme),
    subtitleColor = subtitleColor.value(isDarkTheme),
    presentation = presentation,
)

/**
 * adjustedName is the two-line ampersand form of name, while name itself is kept untouched.
 */
fun Category.mapCategory(parentId: Long) = CategoryViewData(
    id = id,
    parentId = parentId,
    slug = slug,
    name = name,
    image = image,
    adjustedName = formatAmpersandTitle(name),
    color = color,
)

fun ChartList.mapChartSection(
    badgedMagazineIds: List<String>,
    maxChartSize: Pair<Int, Int>,
    isDarkTheme: Boolean,
) = ChartListViewData(
    id = id,
    title = title,
    subtitle = subtitle,
    content = items.map {
        // Each chart group receives the chart list's id, and that id then becomes the parentId of
        // every document inside the group.
        it.mapChartGroup(id, badgedMagazineIds, maxChartSize, isDarkTheme)
    },
    backgroundColor = backgroundColor.value(isDarkTheme),
    fontColor = fontColor.value(isDarkTheme),
    subtitleColor = subtitleColor.value(isDarkTheme),
    presentation = presentation,
)

fun Chart.mapChartGroup(
    parentId: Long,
    badgedMagazineIds: List<String>,
    maxChartSize: Pair<Int, Int>,
    isDarkTheme: Boolean,
) = ChartViewData(
    parentId = parentId,
    chartTitle = title,
    charts = items.map {
        // The limited-edition flag comes from the document's group rather than from the caller.
        it.mapDocument(
            parentId = parentId,
            maxCoverSize = maxChartSize,
            hasBadge = badgedMagazineIds.contains(it.id),
            isLimitedEdition = it.group.isLimitedEdition(),
        )
    },
    backgroundColor = itemBackgroundColor.value(isDarkTheme),
)

/**
 * Lists with no items are dropped before mapping; no badge list is passed, so every document ends
 * up unbadged, and the limited-edition values stay at their defaults.
 */
fun List<MagazineDocumentList>.mapDocumentLists(
    coverSize: Pair<Int, Int>,
    isDarkTheme: Boolean,
) = this
    .filter { it.items.isNotEmpty() }
    .map {
        it.mapDocumentList(
            maxCoverSize = coverSize,
            isDarkTheme = isDarkTheme,
        )
    }

fun MagazineDocument.mapDocument(
    parentId: Long,
    maxCoverSize: Pair<Int, Int>,
    hasBadge: Boolean,
    isLimitedEdition: Boolean,
): MagazineDocumentViewData {
    // Width and height are read from the medium cover; the URL of that same cover becomes the
    // view's cover.
    val medium = getMediumCover()
    val (width, height) = medium.let { Pair(it.width, it.height) }
    // With both limits nonzero, the medium size is fitted into maxCoverSize by scaleToFit; a zero
    // on either side keeps the medium size.
    val (coverWidth, coverHeight) = maxCoverSize.let {
        if (it.first != 0 && it.second != 0) {
            val current = Pair(width, height)
            val new = scaleToFit(it, current)
            new
        } else Pair(width, height)
    }
    // maxWidth and maxHeight always carry the raw limit pair, including zeros.
    return MagazineDocumentViewData(
        documentId = id,
        parentId = parentId,
        cover = medium.url,
        title = title,
        shareLink = shareLink,
        width = coverWidth,
        height = coverHeight,
        maxWidth = maxCoverSize.first,
        maxHeight = maxCoverSize.second,
        publicationGroupId = group.id,
        publicationGroupName = group.name,
        hasBadge = hasBadge,
        isLimitedEdition = isLimitedEdition,
    )
}

/**
 * The defaults (no badge list, an empty expiry string, a hidden timer) suit callers such as
 * mapDocumentLists that only need the plain list.
 */
fun MagazineDocumentList.mapDocumentList(
    badgedMagazineIds: List<String>? = null,
    maxCoverSize: Pair<Int, Int>,
    limitedEditionsExpiredAt: String = "",
    showLimitedEditionsTimer: Boolean = false,
    isDarkTheme: Boolean,
) = MagazineListViewData(
    id = id,
    slug = slug,
    type = type,
    presentation = presentation,
    title = title,
    subtitle = subtitle,
    rubrics = rubrics,
    more = more?.toMoreViewData(isDarkTheme),
    limitedEditions = limitedEditions?.copy(limitedEditionsExpiredAt),
    showLimitedEditionsTimer = showLimitedEditionsTimer,
    content = items.map {
        // parentId is this list's id, and a null badge list leaves every document unbadged.
        it.mapDocument(
            parentId = id,
            maxCoverSize = maxCoverSize,
            hasBadge = badgedMagazineIds?.contains(it.id) ?: false,
            isLimitedEdition = it.group.isLimitedEdition(),
        )
    },
    backgroundColor = backgroundColor.value(isDarkTheme),
    fontColor = fontColor.value(isDarkTheme),
    subtitleColor = subtitleColor.value(isDarkTheme),
)

/**
 * Uses the same non-empty filter as mapDocumentLists, so each rubric lines up with a section built
 * from the same list.
 */
fun List<MagazineDocumentList>.toRubrics() = this
    .filter { it.items.isNotEmpty() }
    .map { it.toRubric() }

/**
 * The rubric list is built first so that it stays at index 0; the document sections follow in
 * their original order.
 */
fun List<MagazineDocumentList>.buildSections(
    maxCoverSize: Pair<Int, Int>,
    isDarkTheme: Boolean,
) = mutableListOf<ViewData>(
    RubricListViewData(this@buildSections.toRubrics(), false)
).apply {
    addAll(
        this@buildSections.mapDocumentLists(
            coverSize = maxCoverSize,
            isDarkTheme = isDarkTheme
        )
    )
}

/**
 * Picks the size limit by section type: magazineCover for documents, chart for charts, boxedCover
 * for left boxes, and boxedPage for both right and full boxes. Category and left-box sections
 * ignore badges, and any other list type maps to null.
 */
fun ContentList<*>.mapContentList(
    badgedMagazineIds: List<String>,
    maxSizes: ContentImageSize,
    limitedEditionsExpiredAt: String,
    showLimitedEditionsTimer: Boolean,
    isDarkTheme: Boolean,
): ViewData? = when (this) {
    is CategoryList -> {
        this.mapCategorySection(isDarkTheme)
    }
    is MagazineDocumentList -> {
        this.mapDocumentList(
            badgedMagazineIds = badgedMagazineIds,
            maxCoverSize = maxSizes.magazineCover,
            limitedEditionsExpiredAt = limitedEditionsExpiredAt,
            showLimitedEditionsTimer = showLimitedEditionsTimer,
            isDarkTheme = isDarkTheme,
        )
    }
    is ChartList -> {
        // The badge list is non-null here, so the chart mapper can call contains on it directly.
        this.mapChartSection(badgedMagazineIds, maxSizes.chart, isDarkTheme)
    }
    is BoxedLeftItemList -> {
        this.mapBoxedLeftSection(maxSizes.boxedCover, isDarkTheme)
    }
    is BoxedRightItemList -> {
        this.mapBoxedRightSection(badgedMagazineIds, maxSizes.boxedPage, isDarkTheme)
    }
    is BoxedFullItemList -> {
        this.mapBoxedFullSection(badgedMagazineIds, maxSizes.boxedPage, isDarkTheme)
    }
    else -> null
}

fun List<TopSearch>.mapTopSearches(title: String, maxCoverSize: Pair<Int, Int>) =
    TopSearchListViewData(this@mapTopSearches.map {
        // Each top search is scaled on its own against the same limit; the title is passed as the
        // second constructor argument.
        it.mapTopSearch(maxCoverSize)
    }, title)

fun TopSearch.mapTopSearch(maxCoverSize: Pair<Int, Int>): TopSearchViewData {
    // If covers or the medium cover is missing, both sides fall back to 0 and the cover URL falls
    // back to an empty string.
    val (mediumWidth, mediumHeight) = Pair(
        publicationGroup.covers?.medium?.width ?: 0,
        publicationGroup.covers?.medium?.height ?: 0
    )
    // Same rule as mapDocument: scaleToFit runs only when both limits are nonzero, and otherwise
    // the medium size (possibly 0×0) passes through.
    val (coverWidth, coverHeight) = maxCoverSize.run {
        if (first != 0 && second != 0) scaleToFit(
            this,
            Pair(
                mediumWidth,
                mediumHeight
            )
        ) else Pair(
            mediumWidth,
            mediumHeight
        )
    }
    return TopSearchViewData(
        id = this.id,
        groupId = publicationGroup.id,
        groupName = publicationGroup.name,
        cover = publicationGroup.covers?.medium?.url ?: "",
        maxWidth = maxCoverSize.first,
        maxHeight = maxCoverSize.second,
        width = coverWidth,
        height = coverHeight,
        shareLink = publicationGroup.shareLink
    )
}
