/*
 * Room data access for the downloaded_document table, keyed by document id and filtered by owner
 * user, profile, group, state or limited-edition flag. Methods returning List or a nullable entity
 * run synchronously on the caller's thread. Single queries emit one result, while Flowable queries
 * re-emit whenever the table changes. Inserts replace rows with the same key, and replaceAll swaps
 * the whole table in one transaction.
 */
package app.documents.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
abstract class DownloadedDocumentDao {

    @Query("SELECT * FROM downloaded_document WHERE ownerUserId = :userId")
    abstract fun getDocumentsByUser(userId: Long): List<DownloadedDocumentEntity>

    @Query("SELECT * FROM downloaded_document")
    abstract fun getAllDocuments(): List<DownloadedDocumentEntity>

    /**
     * Despite the method name, listed groups are excluded: with groupIds [3], rows in group 5 or
     * with no group are returned, and rows in group 3 are not.
     */
    @Query(
            "SELECT * FROM downloaded_document" +
                    " WHERE ownerUserId = :userId AND ownerProfileId = :profileId" +
                    " AND (groupId IS NULL OR groupId NOT IN (:groupIds))"
    )
    abstract fun getDocumentsByGroups(
            userId: Long,
            profileId: Long,
            groupIds: List<Long>
    ): List<DownloadedDocumentEntity>

    @Query("SELECT * FROM downloaded_document WHERE id=:documentId")
    abstract fun getDocument( documentId: String ) : DownloadedDocumentEntity?

    @Query("DELETE FROM downloaded_document WHERE id = :documentId")
    abstract fun deleteDocument(documentId:String)

    /**
     * Emits the distinct group ids, not profile ids, of the user's rows that are not limited
     * editions; a row with no group contributes a null entry.
     */
    @Query("SELECT DISTINCT groupId FROM downloaded_document WHERE ownerUserId = :userId AND isLimitedEdition = 0")
    abstract fun observeProfileIds(userId: Long): Flowable<List<Long>>

    /**
     * Returns only the user's limited-edition rows, once, rather than every document.
     */
    @Query("""
        SELECT * FROM downloaded_document
        WHERE ownerUserId = :userId
        AND isLimitedEdition = 1
    """)
    abstract fun observeAllDocuments(userId: Long): Single<List<DownloadedDocumentEntity>>

    @Query("DELETE FROM downloaded_document WHERE id IN (:ids)")
    abstract fun deleteDocuments(ids: List<String>)

    /**
     * Emits a list holding zero or one row, so a missing document appears as an empty list rather
     * than null.
     */
    @Query("SELECT * FROM downloaded_document WHERE id=:documentId")
    abstract fun observeDocument(documentId: String): Flowable<List<DownloadedDocumentEntity>>

    @Query("SELECT * FROM downloaded_document WHERE ownerUserId = :userId AND groupId =:groupId")
    abstract fun observeDocumentsByGroup(userId: Long, profileId: Long, groupId: Long): Flowable<List<DownloadedDocumentEntity>>

    @Query("SELECT * FROM downloaded_document WHERE ownerUserId = :userId AND ownerProfileId = :profileId")
    abstract fun observeDocumentsByProfile(userId: Long, profileId: Long): Single<List<DownloadedDocumentEntity>>

    /**
     * documentState is compared with the stored ordinal, so callers pass
     * DownloadedDocumentState.ordinal.
     */
    @Query("SELECT * FROM downloaded_document " +
            "WHERE ownerUserId = :userId AND documentState = :documentState")
    abstract fun observeDocumentsByState(userId: Long, documentState: Int)
            : Single<List<DownloadedDocumentEntity>>

    @Query("DELETE FROM downloaded_document")
    abstract fun deleteAll()

    /**
     * DISTINCT covers all five columns, so one group whose rows differ in cover size yields
     * several PublicationGroup entries.
     */
    @Query("SELECT DISTINCT groupId, groupName, groupCover, coverWidth, coverHeight FROM downloaded_document WHERE ownerUserId = :userId AND ownerProfileId = :profileId AND groupId IS NOT NULL")
    abstract fun getPublicationGroups(userId: Long, profileId: Long): List<PublicationGroup>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(downloadedDocumentEntity: DownloadedDocumentEntity)

    /**
     * Insert a list of documents in the database. If the document already exists, replace it.
     * @param downloadedDocumentEntities the list of documents to be inserted or replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(downloadedDocumentEntities: List<DownloadedDocumentEntity>)

    /**
     * Delete and insert commit together, so observers never see an empty table between them.
     * Passing an empty list clears the rows of every user.
     */
    @Transaction
    open fun replaceAll(downloadedDocuments: List<DownloadedDocumentEntity>) {
        deleteAll()
        insertAll(downloadedDocuments)
    }
}
