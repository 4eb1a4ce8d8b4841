/*
 * Turns a MagazineDocument into MagazineViewData through the builder; this call order fixes the
 * info lines as release date, language, then page count.
 */
package app.magazine

import app.util.AppResources
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.SearchItem

fun MagazineDocument.toViewData(resources: AppResources, publications: PublisherViewData? = null, moreLikeThis: List<SearchItem>? = null)
        = MagazineViewData.MagazineViewBuilder(this, resources)
        .withReleaseDate()
        .withLanguage()
        .withPages()
        .withPublications(publications)
        .withMoreLikeThis(moreLikeThis)
        .build()

/**
 * True only when the group is readable and not hidden.
 */
fun MagazineViewData.isReadableAndVisible() = group.readable && !group.isHidden
