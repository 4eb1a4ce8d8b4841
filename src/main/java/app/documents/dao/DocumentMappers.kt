/*
 * Converts between the domain DownloadedDocument, its Room row DownloadedDocumentEntity and a
 * MagazineDocument being saved. The domain object holds whole Profile and User values and a
 * LimitedEdition object. The row keeps only owner ids, the state's ordinal and flattened
 * limited-edition columns. Reading a row back therefore needs the caller to supply the profile,
 * user and file metadata.
 */
package app.documents.dao

import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.model.common.data.FileMetaData
import com.fenrivex.model.common.data.LimitedEdition
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.isLimitedEdition
import com.fenrivex.model.common.data.getLargeCover

/**
 * Rebuilds the limited-edition object only when the row's flag is set. A flagged row with a null
 * id gets -1, and its null text columns become empty strings. An unflagged row yields null even if
 * those columns hold values.
 */
private fun fromEntity( entity: DownloadedDocumentEntity ): LimitedEdition? {
    return if ( entity.isLimitedEdition ) {
        LimitedEdition(
                entity.limitedEditionId ?: -1,
                entity.limitedEditionCategory ?: "",
                entity.limitedEditionExternalUrl ?: "",
                entity.limitedEditionInternalTrackingUrl ?: ""
        )
    } else null
}

/**
 * The state is stored by enum ordinal, so reordering DownloadedDocumentState changes how existing
 * rows read back.
 */
fun DownloadedDocument.toEntity() = DownloadedDocumentEntity(
        id,
        documentUrl,
        ownerProfile.id,
        ownerUser.id,
        title,
        fileSize,
        pages,
        cover,
        coverWidth,
        coverHeight,
        creationTimestamp,
        fileDownloadTimestamp,
        updateDate,
        groupId,
        groupName,
        groupCover,
        state.ordinal,
        type,
        targetPageMaxHeight,
        targetPageMaxWidth,
        isLimitedEdition(),
        limitedEdition?.id,
        limitedEdition?.category,
        limitedEdition?.externalUrl,
        limitedEdition?.internalTrackingUrl
)

/**
 * The given profile and user are used as passed and are not checked against the row's
 * ownerProfileId and ownerUserId. A documentState outside the enum's range throws when indexing
 * values(). A null group id becomes -1.
 */
fun DownloadedDocumentEntity.toDownloadedDocument(
        profile: Profile,
        user: User,
        fileMetaData: FileMetaData
) = DownloadedDocument(
        id,
        documentUrl,
        profile,
        user,
        title,
        fileSize,
        pages,
        cover,
        coverWidth,
        coverHeight,
        creationTimestamp,
        fileDownloadTimestamp,
        updateDate,
        DownloadedDocumentState.values()[documentState],
        documentType,
        groupId ?: -1,
        groupName ?: "",
        groupCover ?: "",
        fileMetaData,
        targetPageMaxHeight,
        targetPageMaxWidth,

        fromEntity(this)
)

/**
 * Builds a row, not a domain object, for a newly saved magazine. Creation and download timestamps
 * are each read from the current clock, and the state starts as ACTIVE. A null pdfUrl is stored as
 * an empty string, and the cover url and size come from getLargeCover().
 */
fun MagazineDocument.toDownloadedDocument( profileId: Long, userId: Long ) =
        DownloadedDocumentEntity(
                id,
                pdfUrl ?: "",
                profileId,
                userId,
                title,
                fileSize,
                pages,
                getLargeCover().url,
                getLargeCover().width,
                getLargeCover().height,
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                updateDate,
                group.id,
                group.name, group.covers?.medium?.url,
                DownloadedDocumentState.ACTIVE.ordinal,
                1,
                elementsTargetPageMaxHeight,
                elementsTargetPageMaxWidth,
                group.isLimitedEdition(),
                group.limitedEdition?.id,
                group.limitedEdition?.category,
                group.limitedEdition?.externalUrl,
                group.limitedEdition?.internalTrackingUrl
        )
