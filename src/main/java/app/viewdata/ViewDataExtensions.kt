package app.viewdata

import app.core.ShelfStyle
import com.fenrivex.model.common.data.CoverImage

/**
 * Only carousel magazine lists are filtered; anything else is returned unchanged.
 */
fun ViewData.excludePublicationGroups(publicationGroupIds: List<Long>): ViewData {
    return if (this is MagazineListViewData
            && this.presentation == ShelfStyle.CAROUSEL.presentation) {
        copy(content = content.filterNot { it.publicationGroupId in publicationGroupIds })
    } else {
        this
    }
}

/**
 * Builds a cover from width, height and cover when covers is null.
 */
fun BoxedFullItemViewData.coverImageOrDefault(): CoverImage {
    return covers ?: CoverImage(width, height, cover)
}
