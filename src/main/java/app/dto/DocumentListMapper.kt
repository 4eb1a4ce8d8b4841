/*
 * Converts a Gson-parsed document list, whose fields may all be null, into the non-null
 * MagazineDocumentList domain model. A missing id becomes -1, missing strings become empty, and
 * missing more info or colors become the emptyMoreInfo and emptyColor defaults. Child items,
 * rubrics and topics are mapped with their own converters, or become empty lists when absent.
 */
package app.dto

import com.fenrivex.model.common.data.MagazineDocumentList
import com.fenrivex.model.common.data.emptyColor
import com.fenrivex.model.common.data.emptyMoreInfo

/**
 * Subtitle, color, readable, isFollowing, isHidden and limitedEditions are passed through as they
 * are, so nulls in them reach the domain model; rubrics and topics also drop null entries before
 * they are mapped.
 */
fun DocumentListResult.toMagazineDocumentList(): MagazineDocumentList =
        MagazineDocumentList(
                id = id ?: -1,
                slug = slug ?: "",
                type = type ?: "",
                presentation = presentation ?: "",
                title = title ?: "",
                name = name ?: "",
                subtitle = subtitle,
                more = more?.toMoreInfo() ?: emptyMoreInfo(),
                items = items?.map { it.toMagazineDocument() } ?: emptyList(),
                color = color,
                rubrics = rubrics?.filterNotNull()?.map { it.toRubric() } ?: emptyList(),
                topics = topics?.filterNotNull()?.map { it.toTopic() } ?: emptyList(),
                readable = readable,
                isFollowing = isFollowing,
                isHidden = isHidden,
                iconUrl = iconUrl ?: "",
                shareLink = shareLink ?: "",
                backgroundColor = backgroundColor?.toColor() ?: emptyColor(),
                fontColor = fontColor?.toColor() ?: emptyColor(),
                subtitleColor = subtitleColor?.toColor() ?: emptyColor(),
                limitedEditions = limitedEditions
        )
