/*
 * Reads and writes rows of the SQLite table documents through Room, turning each row into a
 * DownloadedDocumentEntity with twenty-five fields and back again. Writes bind entity fields to
 * numbered placeholders in column order and run between beginTransaction and endTransaction,
 * committing only when setTransactionSuccessful was reached. Plain reads open a cursor with
 * DBUtil.query, look up each column index by name, build one entity per row, and close the cursor
 * and release the query in finally blocks. The observe methods bind their arguments at once but
 * leave the query to a Callable that runs on subscription; the Flowable versions run it again
 * whenever the documents table changes. All of them share the one RoomDatabase held in __db.
 */
package app.documents.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RxRoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the DownloadedDocumentDao operations over the RoomDatabase passed to the constructor.
 * An instance holds no row data, only the database and its reusable statements and adapters, so
 * each call reads the table's current state.
 */
public final class DocumentDao extends DownloadedDocumentDao {

    /**
     * Every query, statement and transaction here goes through this database. The observe
     * callables reach it later as DocumentDao.this.__db, so a deferred run uses the same database
     * as the direct calls.
     */
    private final RoomDatabase __db;
    /**
     * Writes whole entities with the INSERT OR REPLACE statement set up in the constructor. Both
     * insert and insertAll go through it, so both get the same column order and the same
     * replace-on-conflict rule.
     */
    private final EntityInsertionAdapter<DownloadedDocumentEntity> __insertionAdapterOfDownloadedDocumentEntity;
    private final EntityDeletionOrUpdateAdapter<DownloadedDocumentEntity> __deletionAdapterOfDownloadedDocumentEntity;
    private final EntityDeletionOrUpdateAdapter<DownloadedDocumentEntity> __updateAdapterOfDownloadedDocumentEntity;
    /**
     * Built once and reused on every call. Each use takes a statement with acquire() and hands it back
     * with release() in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteDocument;
    /**
     * Holds a statement with no parameters, so deleteAll binds nothing between acquire and
     * execute.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Builds the adapters and shared statements once for each DAO. Each one supplies only its SQL
     * text through createQuery and, for the adapters, a bind method. Compiling and reusing
     * statements is left to the Room base classes.
     */
    public DocumentDao(RoomDatabase database) {
        __db = database;
        __insertionAdapterOfDownloadedDocumentEntity = new EntityInsertionAdapter<DownloadedDocumentEntity>(database) {
            @Override
            protected String createQuery() {
                // The 25 column names and the 25 placeholders must stay in the same order as the
                // bind indices below: placeholder 1 is id, 2 is document_url, and so on up to 25
                // for limited_edition_internal_tracking_url. OR REPLACE means that when an
                // inserted row clashes with a uniqueness constraint, SQLite deletes the clashing
                // row and inserts the new one. Inserting the same document twice therefore leaves
                // a single row holding the latest values instead of failing.
                return "INSERT OR REPLACE INTO `documents` (`id`,`document_url`,`owner_profile_id`,`owner_user_id`,`title`,`file_size`,`pages`,`cover`,`cover_width`,`cover_height`,`creation_timestamp`,`file_download_timestamp`,`update_date`,`group_id`,`group_name`,`group_cover`,`document_state`,`document_type`,`target_page_max_height`,`target_page_max_width`,`is_limited_edition`,`limited_edition_id`,`limited_edition_category`,`limited_edition_external_url`,`limited_edition_internal_tracking_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DownloadedDocumentEntity entity) {
                // Each object-typed field is checked for null and sent through bindNull, so SQL
                // NULL is stored instead of a value. Primitive fields skip the check and go
                // straight to bindLong or bindDouble.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }

                // document_url may be null here and is stored as NULL. Each read method turns that
                // NULL back into a Java null through its isNull check.
                if (entity.getDocumentUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getDocumentUrl());
                }

                // The owner ids are bound without a null check, so each must hold a value. The
                // read methods load them into long locals, and the user and profile filters in the
                // queries compare against these two columns.
                statement.bindLong(3, entity.getOwnerProfileId());
                statement.bindLong(4, entity.getOwnerUserId());
                if (entity.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getTitle());
                }

                // The size, page count and cover dimensions come from int getters and are widened
                // to long for bindLong. The read methods narrow them back with getInt, which
                // returns the same int because the stored value came from an int.
                statement.bindLong(6, (long)entity.getFileSize());
                statement.bindLong(7, (long)entity.getPages());
                if (entity.getCover() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getCover());
                }

                statement.bindLong(9, (long)entity.getCoverWidth());
                statement.bindLong(10, (long)entity.getCoverHeight());
                // Both timestamps are stored as plain integers with no conversion. Several queries
                // sort by creation_timestamp as a number, so every row must use the same unit for
                // that ordering to mean anything.
                statement.bindLong(11, entity.getCreationTimestamp());
                statement.bindLong(12, entity.getFileDownloadTimestamp());
                // update_date is bound as text, unlike the two numeric timestamps, and is read
                // back unchanged as a String.
                if (entity.getUpdateDate() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getUpdateDate());
                }

                // group_id is a boxed Long: null becomes SQL NULL, and any other value is unboxed
                // for bindLong. A row stored with NULL here never matches the group_id = ? or
                // group_id IN (...) filters used by the group queries.
                if (entity.getGroupId() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, entity.getGroupId());
                }

                // The group name and cover are optional text. getPublicationGroups reads them back
                // by position as its second and third columns.
                if (entity.getGroupName() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getGroupName());
                }

                if (entity.getGroupCover() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getGroupCover());
                }

                // document_state and document_type are ints widened to long.
                // observeDocumentsByState filters on the stored document_state value.
                statement.bindLong(17, (long)entity.getDocumentState());
                statement.bindLong(18, (long)entity.getDocumentType());
                // The page-size limits are floats widened to double for bindDouble, and the
                // widening is exact. Reading them back with getFloat narrows the stored double to
                // the same float, so 1.1f comes back as 1.1f.
                statement.bindDouble(19, entity.getTargetPageMaxHeight());
                statement.bindDouble(20, entity.getTargetPageMaxWidth());
                // The boolean is stored as 1 or 0. The readers treat any nonzero integer as true.
                statement.bindLong(21, entity.isLimitedEdition() ? 1L : 0L);
                // limited_edition_id follows the same boxed-Long rule as group_id: null is stored
                // as NULL, and the readers keep it as null.
                if (entity.getLimitedEditionId() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindLong(22, entity.getLimitedEditionId());
                }

                // The last three limited-edition fields are optional text bound at 23, 24 and 25,
                // the final placeholders of the insert.
                if (entity.getLimitedEditionCategory() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, entity.getLimitedEditionCategory());
                }

                if (entity.getLimitedEditionExternalUrl() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, entity.getLimitedEditionExternalUrl());
                }

                if (entity.getLimitedEditionInternalTrackingUrl() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, entity.getLimitedEditionInternalTrackingUrl());
                }

            }
        };
        __deletionAdapterOfDownloadedDocumentEntity = new EntityDeletionOrUpdateAdapter<DownloadedDocumentEntity>(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `documents` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DownloadedDocumentEntity entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }

            }
        };
        __updateAdapterOfDownloadedDocumentEntity = new EntityDeletionOrUpdateAdapter<DownloadedDocumentEntity>(database) {
            @Override
            protected String createQuery() {
                return "UPDATE OR REPLACE `documents` SET `id` = ?,`document_url` = ?,`owner_profile_id` = ?,`owner_user_id` = ?,`title` = ?,`file_size` = ?,`pages` = ?,`cover` = ?,`cover_width` = ?,`cover_height` = ?,`creation_timestamp` = ?,`file_download_timestamp` = ?,`update_date` = ?,`group_id` = ?,`group_name` = ?,`group_cover` = ?,`document_state` = ?,`document_type` = ?,`target_page_max_height` = ?,`target_page_max_width` = ?,`is_limited_edition` = ?,`limited_edition_id` = ?,`limited_edition_category` = ?,`limited_edition_external_url` = ?,`limited_edition_internal_tracking_url` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DownloadedDocumentEntity entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }

                if (entity.getDocumentUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getDocumentUrl());
                }

                statement.bindLong(3, entity.getOwnerProfileId());
                statement.bindLong(4, entity.getOwnerUserId());
                if (entity.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getTitle());
                }

                statement.bindLong(6, (long)entity.getFileSize());
                statement.bindLong(7, (long)entity.getPages());
                if (entity.getCover() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getCover());
                }

                statement.bindLong(9, (long)entity.getCoverWidth());
                statement.bindLong(10, (long)entity.getCoverHeight());
                statement.bindLong(11, entity.getCreationTimestamp());
                statement.bindLong(12, entity.getFileDownloadTimestamp());
                if (entity.getUpdateDate() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getUpdateDate());
                }

                if (entity.getGroupId() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, entity.getGroupId());
                }

                if (entity.getGroupName() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getGroupName());
                }

                if (entity.getGroupCover() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getGroupCover());
                }

                statement.bindLong(17, (long)entity.getDocumentState());
                statement.bindLong(18, (long)entity.getDocumentType());
                statement.bindDouble(19, entity.getTargetPageMaxHeight());
                statement.bindDouble(20, entity.getTargetPageMaxWidth());
                statement.bindLong(21, entity.isLimitedEdition() ? 1L : 0L);
                if (entity.getLimitedEditionId() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindLong(22, entity.getLimitedEditionId());
                }

                if (entity.getLimitedEditionCategory() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, entity.getLimitedEditionCategory());
                }

                if (entity.getLimitedEditionExternalUrl() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, entity.getLimitedEditionExternalUrl());
                }

                if (entity.getLimitedEditionInternalTrackingUrl() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, entity.getLimitedEditionInternalTrackingUrl());
                }

                // Parameter of the WHERE clause
                if (entity.getId() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, entity.getId());
                }

            }
        };
        __preparedStmtOfDeleteDocument = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Matches on id alone. With a NULL argument the test id = NULL is never true in
                // SQL, so nothing is deleted.
                return "DELETE FROM documents WHERE id = ?";
            }
        };
        __preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so every row of documents is removed, for all users and
                // profiles.
                return "DELETE FROM documents";
            }
        };
    }

    /**
     * Returns an empty list because each column maps directly to a primitive, a String or a boxed
     * Long. No type converter class is needed to read or write this table.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Deletes the row or rows whose id equals documentId, using the shared prepared statement
     * rather than compiling new SQL. A null documentId is bound as NULL and removes nothing.
     */
    @Override
    public void deleteDocument(String documentId) {
        // Every method here calls assertNotSuspendingTransaction() on the database before taking a statement or opening a
        // cursor. Keep that call first in any new method.
        __db.assertNotSuspendingTransaction();
        // The statement is taken from the shared holder and bound before beginTransaction. Only
        // one parameter is set, matching the single placeholder of its SQL.
        SupportSQLiteStatement statement = __preparedStmtOfDeleteDocument.acquire();
        if (documentId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, documentId);
        }

        // The outer try wraps the whole transaction, so the statement is released whether the
        // delete commits, rolls back, or beginTransaction itself throws.
        try {
            __db.beginTransaction();

            try {
                statement.executeUpdateDelete();
                // Reached only when executeUpdateDelete() did not throw. If executeUpdateDelete() throws, the finally below still
                // calls endTransaction(), but setTransactionSuccessful() is skipped.
                __db.setTransactionSuccessful();
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran. Otherwise the
                // delete is rolled back, and the exception from executeUpdateDelete reaches the
                // caller after this block and the release have run.
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteDocument.release(statement);
        }

    }

    /**
     * Empties the whole table inside one transaction, with the same acquire, transaction and
     * release order as deleteDocument. Nothing is bound because the shared statement has no
     * placeholders.
     */
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = __preparedStmtOfDeleteAll.acquire();

        try {
            __db.beginTransaction();

            try {
                // The row count that executeUpdateDelete returns is not passed on, so the call
                // returns the same way for an empty table and a full one.
                statement.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                // If the delete throws, setTransactionSuccessful is skipped and this rolls the
                // delete back, so the table stays whole.
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAll.release(statement);
        }

    }

    /**
     * Deletes every row whose id is in documentIds, using a single statement. The IN list gets
     * exactly documentIds.size() placeholders, so the SQL is compiled on each call rather than
     * shared. For ids "a", "b", "c" the SQL becomes DELETE FROM documents WHERE id IN (?,?,?),
     * with "a" bound at 1, "b" at 2 and "c" at 3.
     */
    @Override
    public void deleteDocuments(List<String> documentIds) {
        __db.assertNotSuspendingTransaction();
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("DELETE FROM documents WHERE id IN (");
        // A null list throws NullPointerException at size() before any SQL runs. An empty list
        // appends no placeholders, leaving the text IN () with nothing to bind.
        StringUtil.appendPlaceholders(builder, documentIds.size());
        builder.append(")");
        String sql = builder.toString();
        SupportSQLiteStatement statement = __db.compileStatement(sql);
        // Placeholder indices start at 1, as SQLite counts them, and follow the list's iteration
        // order. Each element therefore lands on the placeholder written for it.
        int index = 1;
        Iterator iterator = documentIds.iterator();

        while(iterator.hasNext()) {
            String documentId = (String)iterator.next();
            // A null element is bound as NULL. Because id IN (NULL) is never true, it deletes
            // nothing and does not affect the other ids.
            if (documentId == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, documentId);
            }

            ++index;
        }

        // All values are bound before beginTransaction() is called. A failure while binding therefore happens
        // before the beginTransaction()/endTransaction() pair starts.
        __db.beginTransaction();

        try {
            // All listed ids are removed by this one statement in one transaction. Either every
            // matching row goes or, on failure, none does.
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }

    }

    /**
     * Returns the document with this id, or null when no row matches. Only the first row of the
     * result is mapped, so any further rows with the same id are not read.
     */
    @Override
    public DownloadedDocumentEntity getDocument(String documentId) {
        // Takes a query object from Room's pool, sized for one argument. The finally below hands
        // it back with release() after the cursor is closed.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM documents WHERE id = ?", 1);
        if (documentId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, documentId);
        }

        __db.assertNotSuspendingTransaction();
        // The false argument asks DBUtil.query not to copy the cursor into memory first, and the
        // null means the read has no cancellation signal.
        Cursor cursor = DBUtil.query(__db, query, false, null);

        try {
            // Column positions are looked up by name once, before any row is read, so the mapping
            // holds whatever order SELECT * returns the columns in. If a column is missing, this
            // throws before any entity is built.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int documentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_url");
            int ownerProfileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_profile_id");
            int ownerUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_user_id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
            int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
            int coverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
            int coverWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_width");
            int coverHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_height");
            int creationTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creation_timestamp");
            int fileDownloadTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_download_timestamp");
            int updateDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_date");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
            int groupCoverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_cover");
            int documentStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_state");
            int documentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_type");
            int targetPageMaxHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_height");
            int targetPageMaxWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_width");
            int isLimitedEditionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_limited_edition");
            int limitedEditionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_id");
            int limitedEditionCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_category");
            int limitedEditionExternalUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_external_url");
            int limitedEditionInternalTrackingUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_internal_tracking_url");

            DownloadedDocumentEntity document;
            // moveToFirst returns false when the result is empty. This is how an unknown id
            // becomes a null return instead of an exception.
            if (cursor.moveToFirst()) {
                String id;
                // Each nullable text column is tested with isNull first, so SQL NULL becomes a
                // Java null rather than going through getString. The same test guards every String
                // and boxed Long field below.
                if (cursor.isNull(idIndex)) {
                    id = null;
                } else {
                    id = cursor.getString(idIndex);
                }

                String documentUrl;
                if (cursor.isNull(documentUrlIndex)) {
                    documentUrl = null;
                } else {
                    documentUrl = cursor.getString(documentUrlIndex);
                }

                // The owner ids are read without a NULL test, into long locals that match the
                // entity constructor's primitive parameters.
                long ownerProfileId = cursor.getLong(ownerProfileIdIndex);
                long ownerUserId = cursor.getLong(ownerUserIdIndex);
                String title;
                if (cursor.isNull(titleIndex)) {
                    title = null;
                } else {
                    title = cursor.getString(titleIndex);
                }

                // Size, page count and cover dimensions are read with getInt, matching the int
                // getters that wrote them.
                int fileSize = cursor.getInt(fileSizeIndex);
                int pages = cursor.getInt(pagesIndex);
                String cover;
                if (cursor.isNull(coverIndex)) {
                    cover = null;
                } else {
                    cover = cursor.getString(coverIndex);
                }

                int coverWidth = cursor.getInt(coverWidthIndex);
                int coverHeight = cursor.getInt(coverHeightIndex);
                long creationTimestamp = cursor.getLong(creationTimestampIndex);
                long fileDownloadTimestamp = cursor.getLong(fileDownloadTimestampIndex);
                String updateDate;
                if (cursor.isNull(updateDateIndex)) {
                    updateDate = null;
                } else {
                    updateDate = cursor.getString(updateDateIndex);
                }

                // group_id is read into a boxed Long so that a NULL column stays null instead of
                // turning into a number. limited_edition_id is handled the same way further down.
                Long groupId;
                if (cursor.isNull(groupIdIndex)) {
                    groupId = null;
                } else {
                    groupId = cursor.getLong(groupIdIndex);
                }

                String groupName;
                if (cursor.isNull(groupNameIndex)) {
                    groupName = null;
                } else {
                    groupName = cursor.getString(groupNameIndex);
                }

                String groupCover;
                if (cursor.isNull(groupCoverIndex)) {
                    groupCover = null;
                } else {
                    groupCover = cursor.getString(groupCoverIndex);
                }

                int documentState = cursor.getInt(documentStateIndex);
                int documentType = cursor.getInt(documentTypeIndex);
                // The stored doubles are narrowed back to floats, giving the same values that were
                // written.
                float targetPageMaxHeight = cursor.getFloat(targetPageMaxHeightIndex);
                float targetPageMaxWidth = cursor.getFloat(targetPageMaxWidthIndex);
                boolean isLimitedEdition;
                // Any nonzero integer maps to true: 1 gives true, 0 gives false, and a stored 2
                // would also give true.
                if (cursor.getInt(isLimitedEditionIndex) != 0) {
                    isLimitedEdition = true;
                } else {
                    isLimitedEdition = false;
                }

                Long limitedEditionId;
                if (cursor.isNull(limitedEditionIdIndex)) {
                    limitedEditionId = null;
                } else {
                    limitedEditionId = cursor.getLong(limitedEditionIdIndex);
                }

                String limitedEditionCategory;
                if (cursor.isNull(limitedEditionCategoryIndex)) {
                    limitedEditionCategory = null;
                } else {
                    limitedEditionCategory = cursor.getString(limitedEditionCategoryIndex);
                }

                String limitedEditionExternalUrl;
                if (cursor.isNull(limitedEditionExternalUrlIndex)) {
                    limitedEditionExternalUrl = null;
                } else {
                    limitedEditionExternalUrl = cursor.getString(limitedEditionExternalUrlIndex);
                }

                String limitedEditionInternalTrackingUrl;
                if (cursor.isNull(limitedEditionInternalTrackingUrlIndex)) {
                    limitedEditionInternalTrackingUrl = null;
                } else {
                    limitedEditionInternalTrackingUrl = cursor.getString(limitedEditionInternalTrackingUrlIndex);
                }

                // The constructor arguments follow the column order of the insert statement, from
                // id to limited_edition_internal_tracking_url. A new column has to be added in the
                // same position in the insert and in every read loop.
                document = new DownloadedDocumentEntity(id, documentUrl, ownerProfileId, ownerUserId, title, fileSize, pages, cover, coverWidth, coverHeight, creationTimestamp, fileDownloadTimestamp, updateDate, groupId, groupName, groupCover, documentState, documentType, targetPageMaxHeight, targetPageMaxWidth, isLimitedEdition, limitedEditionId, limitedEditionCategory, limitedEditionExternalUrl, limitedEditionInternalTrackingUrl);
            } else {
                document = null;
            }

            return document;
        } finally {
            // The cursor is closed before the query is released. Both steps run even when mapping
            // throws, so a failed read holds on to neither.
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns a Flowable that emits the rows with this id as a list, not a single entity, so a
     * missing document arrives as an empty list instead of null. Because "documents" is the only
     * table given to createFlowable, the query runs again and a new list is emitted whenever that
     * table changes, not only when this row does.
     */
    @Override
    public io.reactivex.Flowable<List<DownloadedDocumentEntity>> observeDocument(String documentId) {
        // The query is acquired and bound once, here, and then reused by every run of the
        // callable. It is released only in finalize, because the Flowable may run it any number of
        // times.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM documents WHERE id = ?", 1);
        if (documentId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, documentId);
        }

        // The false argument means each run does not need to be wrapped in a transaction. The
        // table-name array lists the tables whose changes make the Flowable query again.
        return RxRoom.createFlowable(__db, false, new String[]{"documents"}, new Callable<List<DownloadedDocumentEntity>>() {
            @Override
            public List<DownloadedDocumentEntity> call() {
                // Each run opens and closes its own cursor but leaves the query alone, so the
                // bound id is still there for the next run.
                Cursor cursor = DBUtil.query(DocumentDao.this.__db, query, false, null);

                List result;
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int documentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_url");
                    int ownerProfileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_profile_id");
                    int ownerUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_user_id");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
                    int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
                    int coverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
                    int coverWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_width");
                    int coverHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_height");
                    int creationTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creation_timestamp");
                    int fileDownloadTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_download_timestamp");
                    int updateDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_date");
                    int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
                    int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
                    int groupCoverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_cover");
                    int documentStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_state");
                    int documentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_type");
                    int targetPageMaxHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_height");
                    int targetPageMaxWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_width");
                    int isLimitedEditionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_limited_edition");
                    int limitedEditionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_id");
                    int limitedEditionCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_category");
                    int limitedEditionExternalUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_external_url");
                    int limitedEditionInternalTrackingUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_internal_tracking_url");
                    // The list is sized to the row count up front. For an unknown id the count is
                    // 0, the loop is skipped, and an empty list is emitted.
                    ArrayList documents = new ArrayList(cursor.getCount());

                    // moveToNext starts from before the first row, so the first call moves onto
                    // row one, and the loop ends when the rows run out.
                    while(cursor.moveToNext()) {
                        String id;
                        if (cursor.isNull(idIndex)) {
                            id = null;
                        } else {
                            id = cursor.getString(idIndex);
                        }

                        String documentUrl;
                        if (cursor.isNull(documentUrlIndex)) {
                            documentUrl = null;
                        } else {
                            documentUrl = cursor.getString(documentUrlIndex);
                        }

                        long ownerProfileId = cursor.getLong(ownerProfileIdIndex);
                        long ownerUserId = cursor.getLong(ownerUserIdIndex);
                        String title;
                        if (cursor.isNull(titleIndex)) {
                            title = null;
                        } else {
                            title = cursor.getString(titleIndex);
                        }

                        int fileSize = cursor.getInt(fileSizeIndex);
                        int pages = cursor.getInt(pagesIndex);
                        String cover;
                        if (cursor.isNull(coverIndex)) {
                            cover = null;
                        } else {
                            cover = cursor.getString(coverIndex);
                        }

                        int coverWidth = cursor.getInt(coverWidthIndex);
                        int coverHeight = cursor.getInt(coverHeightIndex);
                        long creationTimestamp = cursor.getLong(creationTimestampIndex);
                        long fileDownloadTimestamp = cursor.getLong(fileDownloadTimestampIndex);
                        String updateDate;
                        if (cursor.isNull(updateDateIndex)) {
                            updateDate = null;
                        } else {
                            updateDate = cursor.getString(updateDateIndex);
                        }

                        Long groupId;
                        if (cursor.isNull(groupIdIndex)) {
                            groupId = null;
                        } else {
                            groupId = cursor.getLong(groupIdIndex);
                        }

                        String groupName;
                        if (cursor.isNull(groupNameIndex)) {
                            groupName = null;
                        } else {
                            groupName = cursor.getString(groupNameIndex);
                        }

                        String groupCover;
                        if (cursor.isNull(groupCoverIndex)) {
                            groupCover = null;
                        } else {
                            groupCover = cursor.getString(groupCoverIndex);
                        }

                        int documentState = cursor.getInt(documentStateIndex);
                        int documentType = cursor.getInt(documentTypeIndex);
                        float targetPageMaxHeight = cursor.getFloat(targetPageMaxHeightIndex);
                        float targetPageMaxWidth = cursor.getFloat(targetPageMaxWidthIndex);
                        boolean isLimitedEdition;
                        if (cursor.getInt(isLimitedEditionIndex) != 0) {
                            isLimitedEdition = true;
                        } else {
                            isLimitedEdition = false;
                        }

                        Long limitedEditionId;
                        if (cursor.isNull(limitedEditionIdIndex)) {
                            limitedEditionId = null;
                        } else {
                            limitedEditionId = cursor.getLong(limitedEditionIdIndex);
                        }

                        String limitedEditionCategory;
                        if (cursor.isNull(limitedEditionCategoryIndex)) {
                            limitedEditionCategory = null;
                        } else {
                            limitedEditionCategory = cursor.getString(limitedEditionCategoryIndex);
                        }

                        String limitedEditionExternalUrl;
                        if (cursor.isNull(limitedEditionExternalUrlIndex)) {
                            limitedEditionExternalUrl = null;
                        } else {
                            limitedEditionExternalUrl = cursor.getString(limitedEditionExternalUrlIndex);
                        }

                        String limitedEditionInternalTrackingUrl;
                        if (cursor.isNull(limitedEditionInternalTrackingUrlIndex)) {
                            limitedEditionInternalTrackingUrl = null;
                        } else {
                            limitedEditionInternalTrackingUrl = cursor.getString(limitedEditionInternalTrackingUrlIndex);
                        }

                        // The argument order matches the one used in getDocument and the insert
                        // column list, so each field lands in the right constructor parameter.
                        DownloadedDocumentEntity document = new DownloadedDocumentEntity(id, documentUrl, ownerProfileId, ownerUserId, title, fileSize, pages, cover, coverWidth, coverHeight, creationTimestamp, fileDownloadTimestamp, updateDate, groupId, groupName, groupCover, documentState, documentType, targetPageMaxHeight, targetPageMaxWidth, isLimitedEdition, limitedEditionId, limitedEditionCategory, limitedEditionExternalUrl, limitedEditionInternalTrackingUrl);
                        documents.add(document);
                    }

                    result = documents;
                } finally {
                    // Only the cursor is closed after a run. The query stays bound for the next
                    // table change.
                    cursor.close();
                }

                return result;
            }

            // Releases the shared query when the callable object is garbage collected. By then the
            // Flowable no longer holds the callable, so no later run can need the query.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Returns every row with no filter on user or profile and no ORDER BY, so the list comes back
     * in whatever order SQLite produces the rows.
     */
    @Override
    public List<DownloadedDocumentEntity> getAllDocuments() {
        // Acquired with zero arguments because the SQL has no placeholders, so nothing is bound
        // before the query runs.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM documents", 0);
        __db.assertNotSuspendingTransaction();
        // Runs at once on the calling thread, unlike the observe methods, which defer their query
        // to a callable.
        Cursor cursor = DBUtil.query(__db, query, false, null);

        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int documentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_url");
            int ownerProfileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_profile_id");
            int ownerUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_user_id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
            int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
            int coverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
            int coverWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_width");
            int coverHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_height");
            int creationTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creation_timestamp");
            int fileDownloadTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_download_timestamp");
            int updateDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_date");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
            int groupCoverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_cover");
            int documentStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_state");
            int documentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_type");
            int targetPageMaxHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_height");
            int targetPageMaxWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_width");
            int isLimitedEditionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_limited_edition");
            int limitedEditionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_id");
            int limitedEditionCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_category");
            int limitedEditionExternalUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_external_url");
            int limitedEditionInternalTrackingUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_internal_tracking_url");
            // The capacity comes from getCount. With an empty table the loop never runs and an
            // empty list, not null, is returned.
            ArrayList documents = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
                String id;
                if (cursor.isNull(idIndex)) {
                    id = null;
                } else {
                    id = cursor.getString(idIndex);
                }

                String documentUrl;
                if (cursor.isNull(documentUrlIndex)) {
                    documentUrl = null;
                } else {
                    documentUrl = cursor.getString(documentUrlIndex);
                }

                long ownerProfileId = cursor.getLong(ownerProfileIdIndex);
                long ownerUserId = cursor.getLong(ownerUserIdIndex);
                String title;
                if (cursor.isNull(titleIndex)) {
                    title = null;
                } else {
                    title = cursor.getString(titleIndex);
                }

                int fileSize = cursor.getInt(fileSizeIndex);
                int pages = cursor.getInt(pagesIndex);
                String cover;
                if (cursor.isNull(coverIndex)) {
                    cover = null;
                } else {
                    cover = cursor.getString(coverIndex);
                }

                int coverWidth = cursor.getInt(coverWidthIndex);
                int coverHeight = cursor.getInt(coverHeightIndex);
                long creationTimestamp = cursor.getLong(creationTimestampIndex);
                long fileDownloadTimestamp = cursor.getLong(fileDownloadTimestampIndex);
                String updateDate;
                if (cursor.isNull(updateDateIndex)) {
                    updateDate = null;
                } else {
                    updateDate = cursor.getString(updateDateIndex);
                }

                Long groupId;
                if (cursor.isNull(groupIdIndex)) {
                    groupId = null;
                } else {
                    groupId = cursor.getLong(groupIdIndex);
                }

                String groupName;
                if (cursor.isNull(groupNameIndex)) {
                    groupName = null;
                } else {
                    groupName = cursor.getString(groupNameIndex);
                }

                String groupCover;
                if (cursor.isNull(groupCoverIndex)) {
                    groupCover = null;
                } else {
                    groupCover = cursor.getString(groupCoverIndex);
                }

                int documentState = cursor.getInt(documentStateIndex);
                int documentType = cursor.getInt(documentTypeIndex);
                float targetPageMaxHeight = cursor.getFloat(targetPageMaxHeightIndex);
                float targetPageMaxWidth = cursor.getFloat(targetPageMaxWidthIndex);
                boolean isLimitedEdition;
                if (cursor.getInt(isLimitedEditionIndex) != 0) {
                    isLimitedEdition = true;
                } else {
                    isLimitedEdition = false;
                }

                Long limitedEditionId;
                if (cursor.isNull(limitedEditionIdIndex)) {
                    limitedEditionId = null;
                } else {
                    limitedEditionId = cursor.getLong(limitedEditionIdIndex);
                }

                String limitedEditionCategory;
                if (cursor.isNull(limitedEditionCategoryIndex)) {
                    limitedEditionCategory = null;
                } else {
                    limitedEditionCategory = cursor.getString(limitedEditionCategoryIndex);
                }

                String limitedEditionExternalUrl;
                if (cursor.isNull(limitedEditionExternalUrlIndex)) {
                    limitedEditionExternalUrl = null;
                } else {
                    limitedEditionExternalUrl = cursor.getString(limitedEditionExternalUrlIndex);
                }

                String limitedEditionInternalTrackingUrl;
                if (cursor.isNull(limitedEditionInternalTrackingUrlIndex)) {
                    limitedEditionInternalTrackingUrl = null;
                } else {
                    limitedEditionInternalTrackingUrl = cursor.getString(limitedEditionInternalTrackingUrlIndex);
                }

                DownloadedDocumentEntity document = new DownloadedDocumentEntity(id, documentUrl, ownerProfileId, ownerUserId, title, fileSize, pages, cover, coverWidth, coverHeight, creationTimestamp, fileDownloadTimestamp, updateDate, groupId, groupName, groupCover, documentState, documentType, targetPageMaxHeight, targetPageMaxWidth, isLimitedEdition, limitedEditionId, limitedEditionCategory, limitedEditionExternalUrl, limitedEditionInternalTrackingUrl);
                documents.add(document);
            }

            // The list is returned from inside the try. The finally still closes the cursor and
            // releases the query before the caller receives it.
            return documents;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns all documents owned by userId across all of that user's profiles, newest first by
     * creation_timestamp. For creation timestamps 100, 300 and 200, the list comes back in the
     * order 300, 200, 100.
     */
    @Override
    public List<DownloadedDocumentEntity> getDocumentsByUser(long userId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM documents WHERE owner_user_id = ? ORDER BY creation_timestamp DESC", 1);
        // userId is the only argument and fills the single placeholder. Rows of other users are
        // filtered out by SQLite, not in Java.
        query.bindLong(1, userId);
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, query, false, null);

        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int documentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_url");
            int ownerProfileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_profile_id");
            int ownerUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_user_id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
            int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
            int coverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
            int coverWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_width");
            int coverHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_height");
            int creationTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creation_timestamp");
            int fileDownloadTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_download_timestamp");
            int updateDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_date");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
            int groupCoverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_cover");
            int documentStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_state");
            int documentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_type");
            int targetPageMaxHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_height");
            int targetPageMaxWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_width");
            int isLimitedEditionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_limited_edition");
            int limitedEditionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_id");
            int limitedEditionCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_category");
            int limitedEditionExternalUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_external_url");
            int limitedEditionInternalTrackingUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_internal_tracking_url");
            // An empty list is returned when the user owns no documents.
            ArrayList documents = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
                String id;
                if (cursor.isNull(idIndex)) {
                    id = null;
                } else {
                    id = cursor.getString(idIndex);
                }

                String documentUrl;
                if (cursor.isNull(documentUrlIndex)) {
                    documentUrl = null;
                } else {
                    documentUrl = cursor.getString(documentUrlIndex);
                }

                long ownerProfileId = cursor.getLong(ownerProfileIdIndex);
                long ownerUserId = cursor.getLong(ownerUserIdIndex);
                String title;
                if (cursor.isNull(titleIndex)) {
                    title = null;
                } else {
                    title = cursor.getString(titleIndex);
                }

                int fileSize = cursor.getInt(fileSizeIndex);
                int pages = cursor.getInt(pagesIndex);
                String cover;
                if (cursor.isNull(coverIndex)) {
                    cover = null;
                } else {
                    cover = cursor.getString(coverIndex);
                }

                int coverWidth = cursor.getInt(coverWidthIndex);
                int coverHeight = cursor.getInt(coverHeightIndex);
                long creationTimestamp = cursor.getLong(creationTimestampIndex);
                long fileDownloadTimestamp = cursor.getLong(fileDownloadTimestampIndex);
                String updateDate;
                if (cursor.isNull(updateDateIndex)) {
                    updateDate = null;
                } else {
                    updateDate = cursor.getString(updateDateIndex);
                }

                Long groupId;
                if (cursor.isNull(groupIdIndex)) {
                    groupId = null;
                } else {
                    groupId = cursor.getLong(groupIdIndex);
                }

                String groupName;
                if (cursor.isNull(groupNameIndex)) {
                    groupName = null;
                } else {
                    groupName = cursor.getString(groupNameIndex);
                }

                String groupCover;
                if (cursor.isNull(groupCoverIndex)) {
                    groupCover = null;
                } else {
                    groupCover = cursor.getString(groupCoverIndex);
                }

                int documentState = cursor.getInt(documentStateIndex);
                int documentType = cursor.getInt(documentTypeIndex);
                float targetPageMaxHeight = cursor.getFloat(targetPageMaxHeightIndex);
                float targetPageMaxWidth = cursor.getFloat(targetPageMaxWidthIndex);
                boolean isLimitedEdition;
                if (cursor.getInt(isLimitedEditionIndex) != 0) {
                    isLimitedEdition = true;
                } else {
                    isLimitedEdition = false;
                }

                Long limitedEditionId;
                if (cursor.isNull(limitedEditionIdIndex)) {
                    limitedEditionId = null;
                } else {
                    limitedEditionId = cursor.getLong(limitedEditionIdIndex);
                }

                String limitedEditionCategory;
                if (cursor.isNull(limitedEditionCategoryIndex)) {
                    limitedEditionCategory = null;
                } else {
                    limitedEditionCategory = cursor.getString(limitedEditionCategoryIndex);
                }

                String limitedEditionExternalUrl;
                if (cursor.isNull(limitedEditionExternalUrlIndex)) {
                    limitedEditionExternalUrl = null;
                } else {
                    limitedEditionExternalUrl = cursor.getString(limitedEditionExternalUrlIndex);
                }

                String limitedEditionInternalTrackingUrl;
                if (cursor.isNull(limitedEditionInternalTrackingUrlIndex)) {
                    limitedEditionInternalTrackingUrl = null;
                } else {
                    limitedEditionInternalTrackingUrl = cursor.getString(limitedEditionInternalTrackingUrlIndex);
                }

                // Entities are added in cursor order, so the list keeps the descending
                // creation_timestamp order from the SQL.
                DownloadedDocumentEntity document = new DownloadedDocumentEntity(id, documentUrl, ownerProfileId, ownerUserId, title, fileSize, pages, cover, coverWidth, coverHeight, creationTimestamp, fileDownloadTimestamp, updateDate, groupId, groupName, groupCover, documentState, documentType, targetPageMaxHeight, targetPageMaxWidth, isLimitedEdition, limitedEditionId, limitedEditionCategory, limitedEditionExternalUrl, limitedEditionInternalTrackingUrl);
                documents.add(document);
            }

            return documents;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns the documents of one user and profile that belong to any of the listed groups, with
     * no ORDER BY. The IN list gets one placeholder per group id, so the SQL is assembled and a
     * query acquired on every call. For groupIds 4 and 5 the SQL ends with group_id IN (?,?), and
     * the bindings are userId at 1, profileId at 2, 4 at 3 and 5 at 4.
     */
    @Override
    public List<DownloadedDocumentEntity> getDocumentsByGroups(long userId, long profileId, List<Long> groupIds) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM documents WHERE owner_user_id = ");
        builder.append("?");
        builder.append(" AND owner_profile_id = ");
        builder.append("?");
        builder.append(" AND group_id IN (");
        // A null list throws NullPointerException here. An empty list writes IN () with no
        // placeholders, so only the two fixed arguments are bound.
        int groupCount = groupIds.size();
        StringUtil.appendPlaceholders(builder, groupCount);
        builder.append(")");
        String sql = builder.toString();
        // The argument count must equal the placeholders written: the two fixed ones plus one for
        // each group. With three groups that is 5.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, groupCount + 2);
        query.bindLong(1, userId);
        query.bindLong(2, profileId);
        // Group ids start at index 3 because indices 1 and 2 hold userId and profileId.
        int index = 3;
        Iterator iterator = groupIds.iterator();

        // Declared outside the loops because the row-mapping loop below reuses this variable for
        // each row's group_id.
        Long groupId;
        while(iterator.hasNext()) {
            groupId = (Long)iterator.next();
            // A null element is bound as NULL. Since group_id IN (NULL) is never true, it adds no
            // rows to the result.
            if (groupId == null) {
                query.bindNull(index);
            } else {
                query.bindLong(index, groupId);
            }

            ++index;
        }

        // The check runs after all values are bound and before the cursor is opened.
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, query, false, null);

        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int documentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_url");
            int ownerProfileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_profile_id");
            int ownerUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_user_id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
            int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
            int coverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
            int coverWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_width");
            int coverHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_height");
            int creationTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creation_timestamp");
            int fileDownloadTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_download_timestamp");
            int updateDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_date");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
            int groupCoverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_cover");
            int documentStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_state");
            int documentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_type");
            int targetPageMaxHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_height");
            int targetPageMaxWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_width");
            int isLimitedEditionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_limited_edition");
            int limitedEditionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_id");
            int limitedEditionCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_category");
            int limitedEditionExternalUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_external_url");
            int limitedEditionInternalTrackingUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_internal_tracking_url");
            // Only rows that passed all three filters reach this loop, so each entity's owner and
            // group fields match the arguments.
            ArrayList documents = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
                String id;
                int fileSize;
                if (cursor.isNull(idIndex)) {
                    id = null;
                } else {
                    id = cursor.getString(idIndex);
                }

                String documentUrl;
                if (cursor.isNull(documentUrlIndex)) {
                    documentUrl = null;
                } else {
                    documentUrl = cursor.getString(documentUrlIndex);
                }

                long ownerProfileId = cursor.getLong(ownerProfileIdIndex);
                long ownerUserId = cursor.getLong(ownerUserIdIndex);
                String title;
                if (cursor.isNull(titleIndex)) {
                    title = null;
                } else {
                    title = cursor.getString(titleIndex);
                }

                fileSize = cursor.getInt(fileSizeIndex);
                int pages = cursor.getInt(pagesIndex);
                String cover;
                if (cursor.isNull(coverIndex)) {
                    cover = null;
                } else {
                    cover = cursor.getString(coverIndex);
                }

                int coverWidth = cursor.getInt(coverWidthIndex);
                int coverHeight = cursor.getInt(coverHeightIndex);
                long creationTimestamp = cursor.getLong(creationTimestampIndex);
                long fileDownloadTimestamp = cursor.getLong(fileDownloadTimestampIndex);
                String updateDate;
                if (cursor.isNull(updateDateIndex)) {
                    updateDate = null;
                } else {
                    updateDate = cursor.getString(updateDateIndex);
                }

                // The reused groupId is assigned on every row, in both branches, so no value from
                // a previous row carries over.
                if (cursor.isNull(groupIdIndex)) {
                    groupId = null;
                } else {
                    groupId = cursor.getLong(groupIdIndex);
                }

                String groupName;
                if (cursor.isNull(groupNameIndex)) {
                    groupName = null;
                } else {
                    groupName = cursor.getString(groupNameIndex);
                }

                String groupCover;
                if (cursor.isNull(groupCoverIndex)) {
                    groupCover = null;
                } else {
                    groupCover = cursor.getString(groupCoverIndex);
                }

                int documentState = cursor.getInt(documentStateIndex);
                int documentType = cursor.getInt(documentTypeIndex);
                float targetPageMaxHeight = cursor.getFloat(targetPageMaxHeightIndex);
                float targetPageMaxWidth = cursor.getFloat(targetPageMaxWidthIndex);
                boolean isLimitedEdition;
                if (cursor.getInt(isLimitedEditionIndex) != 0) {
                    isLimitedEdition = true;
                } else {
                    isLimitedEdition = false;
                }

                Long limitedEditionId;
                if (cursor.isNull(limitedEditionIdIndex)) {
                    limitedEditionId = null;
                } else {
                    limitedEditionId = cursor.getLong(limitedEditionIdIndex);
                }

                String limitedEditionCategory;
                if (cursor.isNull(limitedEditionCategoryIndex)) {
                    limitedEditionCategory = null;
                } else {
                    limitedEditionCategory = cursor.getString(limitedEditionCategoryIndex);
                }

                String limitedEditionExternalUrl;
                if (cursor.isNull(limitedEditionExternalUrlIndex)) {
                    limitedEditionExternalUrl = null;
                } else {
                    limitedEditionExternalUrl = cursor.getString(limitedEditionExternalUrlIndex);
                }

                String limitedEditionInternalTrackingUrl;
                if (cursor.isNull(limitedEditionInternalTrackingUrlIndex)) {
                    limitedEditionInternalTrackingUrl = null;
                } else {
                    limitedEditionInternalTrackingUrl = cursor.getString(limitedEditionInternalTrackingUrlIndex);
                }

                DownloadedDocumentEntity document = new DownloadedDocumentEntity(id, documentUrl, ownerProfileId, ownerUserId, title, fileSize, pages, cover, coverWidth, coverHeight, creationTimestamp, fileDownloadTimestamp, updateDate, groupId, groupName, groupCover, documentState, documentType, targetPageMaxHeight, targetPageMaxWidth, isLimitedEdition, limitedEditionId, limitedEditionCategory, limitedEditionExternalUrl, limitedEditionInternalTrackingUrl);
                documents.add(document);
            }

            // The list's order is whatever SQLite returns, since the SQL does not sort.
            return documents;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns a Single that runs the user-and-profile query once per subscription and emits the
     * resulting list, with no ORDER BY. Unlike the Flowable methods it does not watch the table,
     * so later changes are seen only by a new subscription.
     */
    @Override
    public io.reactivex.Single<List<DownloadedDocumentEntity>> observeDocumentsByProfile(long userId, long profileId) {
        // Both arguments are bound here, before createSingle, so every subscription runs the same
        // query with the same values.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM documents WHERE owner_user_id = ? AND owner_profile_id = ?", 2);
        query.bindLong(1, userId);
        query.bindLong(2, profileId);
        // createSingle is given no database or table names. The callable reaches the database
        // through DocumentDao.this.__db when a subscriber triggers it.
        return RxRoom.createSingle(new Callable<List<DownloadedDocumentEntity>>() {
            @Override
            public List<DownloadedDocumentEntity> call() {
                Cursor cursor = DBUtil.query(DocumentDao.this.__db, query, false, null);

                List result;
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int documentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_url");
                    int ownerProfileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_profile_id");
                    int ownerUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_user_id");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
                    int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
                    int coverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
                    int coverWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_width");
                    int coverHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_height");
                    int creationTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creation_timestamp");
                    int fileDownloadTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_download_timestamp");
                    int updateDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_date");
                    int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
                    int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
                    int groupCoverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_cover");
                    int documentStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_state");
                    int documentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_type");
                    int targetPageMaxHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_height");
                    int targetPageMaxWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_width");
                    int isLimitedEditionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_limited_edition");
                    int limitedEditionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_id");
                    int limitedEditionCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_category");
                    int limitedEditionExternalUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_external_url");
                    int limitedEditionInternalTrackingUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_internal_tracking_url");
                    // Each run builds a new list, so separate subscriptions never share a list
                    // instance.
                    ArrayList documents = new ArrayList(cursor.getCount());

                    while(cursor.moveToNext()) {
                        String id;
                        if (cursor.isNull(idIndex)) {
                            id = null;
                        } else {
                            id = cursor.getString(idIndex);
                        }

                        String documentUrl;
                        if (cursor.isNull(documentUrlIndex)) {
                            documentUrl = null;
                        } else {
                            documentUrl = cursor.getString(documentUrlIndex);
                        }

                        long ownerProfileId = cursor.getLong(ownerProfileIdIndex);
                        long ownerUserId = cursor.getLong(ownerUserIdIndex);
                        String title;
                        if (cursor.isNull(titleIndex)) {
                            title = null;
                        } else {
                            title = cursor.getString(titleIndex);
                        }

                        int fileSize = cursor.getInt(fileSizeIndex);
                        int pages = cursor.getInt(pagesIndex);
                        String cover;
                        if (cursor.isNull(coverIndex)) {
                            cover = null;
                        } else {
                            cover = cursor.getString(coverIndex);
                        }

                        int coverWidth = cursor.getInt(coverWidthIndex);
                        int coverHeight = cursor.getInt(coverHeightIndex);
                        long creationTimestamp = cursor.getLong(creationTimestampIndex);
                        long fileDownloadTimestamp = cursor.getLong(fileDownloadTimestampIndex);
                        String updateDate;
                        if (cursor.isNull(updateDateIndex)) {
                            updateDate = null;
                        } else {
                            updateDate = cursor.getString(updateDateIndex);
                        }

                        Long groupId;
                        if (cursor.isNull(groupIdIndex)) {
                            groupId = null;
                        } else {
                            groupId = cursor.getLong(groupIdIndex);
                        }

                        String groupName;
                        if (cursor.isNull(groupNameIndex)) {
                            groupName = null;
                        } else {
                            groupName = cursor.getString(groupNameIndex);
                        }

                        String groupCover;
                        if (cursor.isNull(groupCoverIndex)) {
                            groupCover = null;
                        } else {
                            groupCover = cursor.getString(groupCoverIndex);
                        }

                        int documentState = cursor.getInt(documentStateIndex);
                        int documentType = cursor.getInt(documentTypeIndex);
                        float targetPageMaxHeight = cursor.getFloat(targetPageMaxHeightIndex);
                        float targetPageMaxWidth = cursor.getFloat(targetPageMaxWidthIndex);
                        boolean isLimitedEdition;
                        if (cursor.getInt(isLimitedEditionIndex) != 0) {
                            isLimitedEdition = true;
                        } else {
                            isLimitedEdition = false;
                        }

                        Long limitedEditionId;
                        if (cursor.isNull(limitedEditionIdIndex)) {
                            limitedEditionId = null;
                        } else {
                            limitedEditionId = cursor.getLong(limitedEditionIdIndex);
                        }

                        String limitedEditionCategory;
                        if (cursor.isNull(limitedEditionCategoryIndex)) {
                            limitedEditionCategory = null;
                        } else {
                            limitedEditionCategory = cursor.getString(limitedEditionCategoryIndex);
                        }

                        String limitedEditionExternalUrl;
                        if (cursor.isNull(limitedEditionExternalUrlIndex)) {
                            limitedEditionExternalUrl = null;
                        } else {
                            limitedEditionExternalUrl = cursor.getString(limitedEditionExternalUrlIndex);
                        }

                        String limitedEditionInternalTrackingUrl;
                        if (cursor.isNull(limitedEditionInternalTrackingUrlIndex)) {
                            limitedEditionInternalTrackingUrl = null;
                        } else {
                            limitedEditionInternalTrackingUrl = cursor.getString(limitedEditionInternalTrackingUrlIndex);
                        }

                        DownloadedDocumentEntity document = new DownloadedDocumentEntity(id, documentUrl, ownerProfileId, ownerUserId, title, fileSize, pages, cover, coverWidth, coverHeight, creationTimestamp, fileDownloadTimestamp, updateDate, groupId, groupName, groupCover, documentState, documentType, targetPageMaxHeight, targetPageMaxWidth, isLimitedEdition, limitedEditionId, limitedEditionCategory, limitedEditionExternalUrl, limitedEditionInternalTrackingUrl);
                        documents.add(document);
                    }

                    result = documents;
                } finally {
                    // The cursor is closed after each run. The query is kept until finalize,
                    // because a later subscription may run the callable again.
                    cursor.close();
                }

                return result;
            }

            // The pooled query is handed back when the callable is collected, not after its first
            // run, so it stays held while the Single can still be subscribed.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Returns a Single with the user's documents whose document_state equals state, across all
     * profiles, newest creation_timestamp first. state is widened to long for binding, so state 2
     * makes the query compare document_state = 2.
     */
    @Override
    public io.reactivex.Single<List<DownloadedDocumentEntity>> observeDocumentsByState(long userId, int state) {
        // The ORDER BY is applied by SQLite before any row reaches the callable, so the list needs
        // no sorting in Java.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM documents WHERE owner_user_id = ? AND document_state = ? ORDER BY creation_timestamp DESC", 2);
        query.bindLong(1, userId);
        query.bindLong(2, (long)state);
        return RxRoom.createSingle(new Callable<List<DownloadedDocumentEntity>>() {
            @Override
            public List<DownloadedDocumentEntity> call() {
                // The query is run only when a subscriber triggers the callable, not when this
                // method returns.
                Cursor cursor = DBUtil.query(DocumentDao.this.__db, query, false, null);

                List result;
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int documentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_url");
                    int ownerProfileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_profile_id");
                    int ownerUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_user_id");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
                    int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
                    int coverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
                    int coverWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_width");
                    int coverHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_height");
                    int creationTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creation_timestamp");
                    int fileDownloadTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_download_timestamp");
                    int updateDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_date");
                    int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
                    int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
                    int groupCoverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_cover");
                    int documentStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_state");
                    int documentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_type");
                    int targetPageMaxHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_height");
                    int targetPageMaxWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_width");
                    int isLimitedEditionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_limited_edition");
                    int limitedEditionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_id");
                    int limitedEditionCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_category");
                    int limitedEditionExternalUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_external_url");
                    int limitedEditionInternalTrackingUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_internal_tracking_url");
                    // When no document has this state, the count is 0 and an empty list is emitted
                    // rather than an error.
                    ArrayList documents = new ArrayList(cursor.getCount());

                    while(cursor.moveToNext()) {
                        String id;
                        if (cursor.isNull(idIndex)) {
                            id = null;
                        } else {
                            id = cursor.getString(idIndex);
                        }

                        String documentUrl;
                        if (cursor.isNull(documentUrlIndex)) {
                            documentUrl = null;
                        } else {
                            documentUrl = cursor.getString(documentUrlIndex);
                        }

                        long ownerProfileId = cursor.getLong(ownerProfileIdIndex);
                        long ownerUserId = cursor.getLong(ownerUserIdIndex);
                        String title;
                        if (cursor.isNull(titleIndex)) {
                            title = null;
                        } else {
                            title = cursor.getString(titleIndex);
                        }

                        int fileSize = cursor.getInt(fileSizeIndex);
                        int pages = cursor.getInt(pagesIndex);
                        String cover;
                        if (cursor.isNull(coverIndex)) {
                            cover = null;
                        } else {
                            cover = cursor.getString(coverIndex);
                        }

                        int coverWidth = cursor.getInt(coverWidthIndex);
                        int coverHeight = cursor.getInt(coverHeightIndex);
                        long creationTimestamp = cursor.getLong(creationTimestampIndex);
                        long fileDownloadTimestamp = cursor.getLong(fileDownloadTimestampIndex);
                        String updateDate;
                        if (cursor.isNull(updateDateIndex)) {
                            updateDate = null;
                        } else {
                            updateDate = cursor.getString(updateDateIndex);
                        }

                        Long groupId;
                        if (cursor.isNull(groupIdIndex)) {
                            groupId = null;
                        } else {
                            groupId = cursor.getLong(groupIdIndex);
                        }

                        String groupName;
                        if (cursor.isNull(groupNameIndex)) {
                            groupName = null;
                        } else {
                            groupName = cursor.getString(groupNameIndex);
                        }

                        String groupCover;
                        if (cursor.isNull(groupCoverIndex)) {
                            groupCover = null;
                        } else {
                            groupCover = cursor.getString(groupCoverIndex);
                        }

                        int documentState = cursor.getInt(documentStateIndex);
                        int documentType = cursor.getInt(documentTypeIndex);
                        float targetPageMaxHeight = cursor.getFloat(targetPageMaxHeightIndex);
                        float targetPageMaxWidth = cursor.getFloat(targetPageMaxWidthIndex);
                        boolean isLimitedEdition;
                        if (cursor.getInt(isLimitedEditionIndex) != 0) {
                            isLimitedEdition = true;
                        } else {
                            isLimitedEdition = false;
                        }

                        Long limitedEditionId;
                        if (cursor.isNull(limitedEditionIdIndex)) {
                            limitedEditionId = null;
                        } else {
                            limitedEditionId = cursor.getLong(limitedEditionIdIndex);
                        }

                        String limitedEditionCategory;
                        if (cursor.isNull(limitedEditionCategoryIndex)) {
                            limitedEditionCategory = null;
                        } else {
                            limitedEditionCategory = cursor.getString(limitedEditionCategoryIndex);
                        }

                        String limitedEditionExternalUrl;
                        if (cursor.isNull(limitedEditionExternalUrlIndex)) {
                            limitedEditionExternalUrl = null;
                        } else {
                            limitedEditionExternalUrl = cursor.getString(limitedEditionExternalUrlIndex);
                        }

                        String limitedEditionInternalTrackingUrl;
                        if (cursor.isNull(limitedEditionInternalTrackingUrlIndex)) {
                            limitedEditionInternalTrackingUrl = null;
                        } else {
                            limitedEditionInternalTrackingUrl = cursor.getString(limitedEditionInternalTrackingUrlIndex);
                        }

                        DownloadedDocumentEntity document = new DownloadedDocumentEntity(id, documentUrl, ownerProfileId, ownerUserId, title, fileSize, pages, cover, coverWidth, coverHeight, creationTimestamp, fileDownloadTimestamp, updateDate, groupId, groupName, groupCover, documentState, documentType, targetPageMaxHeight, targetPageMaxWidth, isLimitedEdition, limitedEditionId, limitedEditionCategory, limitedEditionExternalUrl, limitedEditionInternalTrackingUrl);
                        documents.add(document);
                    }

                    result = documents;
                } finally {
                    // Closing the cursor in the finally frees it even when a column lookup or
                    // mapping throws partway through.
                    cursor.close();
                }

                return result;
            }

            // The query object is handed back once the callable is collected.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Returns a Flowable with one user's and profile's documents in a single group, newest first,
     * and runs the query again whenever the documents table changes. Documents whose group_id is
     * NULL never match, because group_id = ? compares against a bound number.
     */
    @Override
    public io.reactivex.Flowable<List<DownloadedDocumentEntity>> observeDocumentsByGroup(long userId, long profileId, long documentGroupId) {
        // Three arguments fill the three placeholders in order: user, profile, group.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM documents WHERE owner_user_id = ? AND owner_profile_id = ? AND group_id = ? ORDER BY creation_timestamp DESC", 3);
        query.bindLong(1, userId);
        query.bindLong(2, profileId);
        query.bindLong(3, documentGroupId);
        // The table name tells Room which changes should make this Flowable run the query again. A
        // change to any row of documents, in any group, causes a new emission.
        return RxRoom.createFlowable(__db, false, new String[]{"documents"}, new Callable<List<DownloadedDocumentEntity>>() {
            @Override
            public List<DownloadedDocumentEntity> call() {
                Cursor cursor = DBUtil.query(DocumentDao.this.__db, query, false, null);

                List result;
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int documentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_url");
                    int ownerProfileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_profile_id");
                    int ownerUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_user_id");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
                    int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
                    int coverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
                    int coverWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_width");
                    int coverHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_height");
                    int creationTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creation_timestamp");
                    int fileDownloadTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_download_timestamp");
                    int updateDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_date");
                    int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
                    int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
                    int groupCoverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_cover");
                    int documentStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_state");
                    int documentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_type");
                    int targetPageMaxHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_height");
                    int targetPageMaxWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_width");
                    int isLimitedEditionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_limited_edition");
                    int limitedEditionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_id");
                    int limitedEditionCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_category");
                    int limitedEditionExternalUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_external_url");
                    int limitedEditionInternalTrackingUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_internal_tracking_url");
                    // A group that has no documents left emits an empty list on the next run
                    // instead of ending the stream.
                    ArrayList documents = new ArrayList(cursor.getCount());

                    while(cursor.moveToNext()) {
                        String id;
                        if (cursor.isNull(idIndex)) {
                            id = null;
                        } else {
                            id = cursor.getString(idIndex);
                        }

                        String documentUrl;
                        if (cursor.isNull(documentUrlIndex)) {
                            documentUrl = null;
                        } else {
                            documentUrl = cursor.getString(documentUrlIndex);
                        }

                        long ownerProfileId = cursor.getLong(ownerProfileIdIndex);
                        long ownerUserId = cursor.getLong(ownerUserIdIndex);
                        String title;
                        if (cursor.isNull(titleIndex)) {
                            title = null;
                        } else {
                            title = cursor.getString(titleIndex);
                        }

                        int fileSize = cursor.getInt(fileSizeIndex);
                        int pages = cursor.getInt(pagesIndex);
                        String cover;
                        if (cursor.isNull(coverIndex)) {
                            cover = null;
                        } else {
                            cover = cursor.getString(coverIndex);
                        }

                        int coverWidth = cursor.getInt(coverWidthIndex);
                        int coverHeight = cursor.getInt(coverHeightIndex);
                        long creationTimestamp = cursor.getLong(creationTimestampIndex);
                        long fileDownloadTimestamp = cursor.getLong(fileDownloadTimestampIndex);
                        String updateDate;
                        if (cursor.isNull(updateDateIndex)) {
                            updateDate = null;
                        } else {
                            updateDate = cursor.getString(updateDateIndex);
                        }

                        Long groupId;
                        if (cursor.isNull(groupIdIndex)) {
                            groupId = null;
                        } else {
                            groupId = cursor.getLong(groupIdIndex);
                        }

                        String groupName;
                        if (cursor.isNull(groupNameIndex)) {
                            groupName = null;
                        } else {
                            groupName = cursor.getString(groupNameIndex);
                        }

                        String groupCover;
                        if (cursor.isNull(groupCoverIndex)) {
                            groupCover = null;
                        } else {
                            groupCover = cursor.getString(groupCoverIndex);
                        }

                        int documentState = cursor.getInt(documentStateIndex);
                        int documentType = cursor.getInt(documentTypeIndex);
                        float targetPageMaxHeight = cursor.getFloat(targetPageMaxHeightIndex);
                        float targetPageMaxWidth = cursor.getFloat(targetPageMaxWidthIndex);
                        boolean isLimitedEdition;
                        if (cursor.getInt(isLimitedEditionIndex) != 0) {
                            isLimitedEdition = true;
                        } else {
                            isLimitedEdition = false;
                        }

                        Long limitedEditionId;
                        if (cursor.isNull(limitedEditionIdIndex)) {
                            limitedEditionId = null;
                        } else {
                            limitedEditionId = cursor.getLong(limitedEditionIdIndex);
                        }

                        String limitedEditionCategory;
                        if (cursor.isNull(limitedEditionCategoryIndex)) {
                            limitedEditionCategory = null;
                        } else {
                            limitedEditionCategory = cursor.getString(limitedEditionCategoryIndex);
                        }

                        String limitedEditionExternalUrl;
                        if (cursor.isNull(limitedEditionExternalUrlIndex)) {
                            limitedEditionExternalUrl = null;
                        } else {
                            limitedEditionExternalUrl = cursor.getString(limitedEditionExternalUrlIndex);
                        }

                        String limitedEditionInternalTrackingUrl;
                        if (cursor.isNull(limitedEditionInternalTrackingUrlIndex)) {
                            limitedEditionInternalTrackingUrl = null;
                        } else {
                            limitedEditionInternalTrackingUrl = cursor.getString(limitedEditionInternalTrackingUrlIndex);
                        }

                        DownloadedDocumentEntity document = new DownloadedDocumentEntity(id, documentUrl, ownerProfileId, ownerUserId, title, fileSize, pages, cover, coverWidth, coverHeight, creationTimestamp, fileDownloadTimestamp, updateDate, groupId, groupName, groupCover, documentState, documentType, targetPageMaxHeight, targetPageMaxWidth, isLimitedEdition, limitedEditionId, limitedEditionCategory, limitedEditionExternalUrl, limitedEditionInternalTrackingUrl);
                        documents.add(document);
                    }

                    result = documents;
                } finally {
                    // Only the cursor is closed here. The query stays bound so the Flowable can
                    // run it again after the next change.
                    cursor.close();
                }

                return result;
            }

            // Releases the query only once the callable is unreachable, since any earlier release
            // would break later runs of the Flowable.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Uses the same SQL and ordering as getDocumentsByUser, but as a Single that runs the query on
     * subscription instead of on the calling thread.
     */
    @Override
    public io.reactivex.Single<List<DownloadedDocumentEntity>> observeAllDocuments(long userId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM documents WHERE owner_user_id = ? ORDER BY creation_timestamp DESC", 1);
        // The user id is bound once, and each subscription reuses it.
        query.bindLong(1, userId);
        return RxRoom.createSingle(new Callable<List<DownloadedDocumentEntity>>() {
            @Override
            public List<DownloadedDocumentEntity> call() {
                Cursor cursor = DBUtil.query(DocumentDao.this.__db, query, false, null);

                List result;
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int documentUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_url");
                    int ownerProfileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_profile_id");
                    int ownerUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "owner_user_id");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
                    int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
                    int coverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
                    int coverWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_width");
                    int coverHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_height");
                    int creationTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creation_timestamp");
                    int fileDownloadTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_download_timestamp");
                    int updateDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_date");
                    int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
                    int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_name");
                    int groupCoverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_cover");
                    int documentStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_state");
                    int documentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "document_type");
                    int targetPageMaxHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_height");
                    int targetPageMaxWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "target_page_max_width");
                    int isLimitedEditionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_limited_edition");
                    int limitedEditionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_id");
                    int limitedEditionCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_category");
                    int limitedEditionExternalUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_external_url");
                    int limitedEditionInternalTrackingUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "limited_edition_internal_tracking_url");
                    // Sized from the cursor's row count, which is 0 for a user with no documents.
                    ArrayList documents = new ArrayList(cursor.getCount());

                    while(cursor.moveToNext()) {
                        String id;
                        if (cursor.isNull(idIndex)) {
                            id = null;
                        } else {
                            id = cursor.getString(idIndex);
                        }

                        String documentUrl;
                        if (cursor.isNull(documentUrlIndex)) {
                            documentUrl = null;
                        } else {
                            documentUrl = cursor.getString(documentUrlIndex);
                        }

                        long ownerProfileId = cursor.getLong(ownerProfileIdIndex);
                        long ownerUserId = cursor.getLong(ownerUserIdIndex);
                        String title;
                        if (cursor.isNull(titleIndex)) {
                            title = null;
                        } else {
                            title = cursor.getString(titleIndex);
                        }

                        int fileSize = cursor.getInt(fileSizeIndex);
                        int pages = cursor.getInt(pagesIndex);
                        String cover;
                        if (cursor.isNull(coverIndex)) {
                            cover = null;
                        } else {
                            cover = cursor.getString(coverIndex);
                        }

                        int coverWidth = cursor.getInt(coverWidthIndex);
                        int coverHeight = cursor.getInt(coverHeightIndex);
                        long creationTimestamp = cursor.getLong(creationTimestampIndex);
                        long fileDownloadTimestamp = cursor.getLong(fileDownloadTimestampIndex);
                        String updateDate;
                        if (cursor.isNull(updateDateIndex)) {
                            updateDate = null;
                        } else {
                            updateDate = cursor.getString(updateDateIndex);
                        }

                        Long groupId;
                        if (cursor.isNull(groupIdIndex)) {
                            groupId = null;
                        } else {
                            groupId = cursor.getLong(groupIdIndex);
                        }

                        String groupName;
                        if (cursor.isNull(groupNameIndex)) {
                            groupName = null;
                        } else {
                            groupName = cursor.getString(groupNameIndex);
                        }

                        String groupCover;
                        if (cursor.isNull(groupCoverIndex)) {
                            groupCover = null;
                        } else {
                            groupCover = cursor.getString(groupCoverIndex);
                        }

                        int documentState = cursor.getInt(documentStateIndex);
                        int documentType = cursor.getInt(documentTypeIndex);
                        float targetPageMaxHeight = cursor.getFloat(targetPageMaxHeightIndex);
                        float targetPageMaxWidth = cursor.getFloat(targetPageMaxWidthIndex);
                        boolean isLimitedEdition;
                        if (cursor.getInt(isLimitedEditionIndex) != 0) {
                            isLimitedEdition = true;
                        } else {
                            isLimitedEdition = false;
                        }

                        Long limitedEditionId;
                        if (cursor.isNull(limitedEditionIdIndex)) {
                            limitedEditionId = null;
                        } else {
                            limitedEditionId = cursor.getLong(limitedEditionIdIndex);
                        }

                        String limitedEditionCategory;
                        if (cursor.isNull(limitedEditionCategoryIndex)) {
                            limitedEditionCategory = null;
                        } else {
                            limitedEditionCategory = cursor.getString(limitedEditionCategoryIndex);
                        }

                        String limitedEditionExternalUrl;
                        if (cursor.isNull(limitedEditionExternalUrlIndex)) {
                            limitedEditionExternalUrl = null;
                        } else {
                            limitedEditionExternalUrl = cursor.getString(limitedEditionExternalUrlIndex);
                        }

                        String limitedEditionInternalTrackingUrl;
                        if (cursor.isNull(limitedEditionInternalTrackingUrlIndex)) {
                            limitedEditionInternalTrackingUrl = null;
                        } else {
                            limitedEditionInternalTrackingUrl = cursor.getString(limitedEditionInternalTrackingUrlIndex);
                        }

                        DownloadedDocumentEntity document = new DownloadedDocumentEntity(id, documentUrl, ownerProfileId, ownerUserId, title, fileSize, pages, cover, coverWidth, coverHeight, creationTimestamp, fileDownloadTimestamp, updateDate, groupId, groupName, groupCover, documentState, documentType, targetPageMaxHeight, targetPageMaxWidth, isLimitedEdition, limitedEditionId, limitedEditionCategory, limitedEditionExternalUrl, limitedEditionInternalTrackingUrl);
                        documents.add(document);
                    }

                    result = documents;
                } finally {
                    // The cursor is closed after each run, whether mapping succeeds or throws.
                    cursor.close();
                }

                return result;
            }

            // The query is handed back when the callable is collected, after which no subscription
            // can run it.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Emits the distinct profile ids that own documents for this user, and emits again whenever
     * the documents table changes. Profiles are ordered by their newest document: documents of
     * profile 7 created at 100 and 300 and of profile 9 at 200 give 300 for profile 7 and 200 for
     * profile 9, so the list is [7, 9].
     */
    @Override
    public io.reactivex.Flowable<List<Long>> observeProfileIds(long userId) {
        // GROUP BY leaves one row per profile id, and MAX(creation_timestamp) in the ORDER BY
        // ranks each profile by its latest document.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT owner_profile_id FROM documents WHERE owner_user_id = ? GROUP BY owner_profile_id ORDER BY MAX(creation_timestamp) DESC", 1);
        query.bindLong(1, userId);
        return RxRoom.createFlowable(__db, false, new String[]{"documents"}, new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                Cursor cursor = DBUtil.query(DocumentDao.this.__db, query, false, null);

                List result;
                try {
                    // The list holds one Long per distinct profile, with no duplicates, because
                    // the grouping happens in SQL.
                    ArrayList ids = new ArrayList(cursor.getCount());

                    while(cursor.moveToNext()) {
                        Long id;
                        // The value is read by position 0 because the SELECT lists only
                        // owner_profile_id. A NULL value is kept as a null element.
                        if (cursor.isNull(0)) {
                            id = null;
                        } else {
                            id = cursor.getLong(0);
                        }

                        ids.add(id);
                    }

                    result = ids;
                } finally {
                    cursor.close();
                }

                return result;
            }

            // Releases the query when the callable is collected, after the Flowable stops using
            // it.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Returns one PublicationGroup per distinct group_id among the documents of this user and
     * profile, ordered by each group's newest creation_timestamp. The name, cover and cover sizes
     * are not aggregated, so SQLite takes them from one row of each group. Rows whose group_id is
     * NULL fall together into a single group, because GROUP BY treats NULLs as equal.
     */
    @Override
    public List<PublicationGroup> getPublicationGroups(long userId, long profileId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT group_id, group_name, group_cover, cover_width, cover_height FROM documents WHERE owner_user_id = ? AND owner_profile_id = ? GROUP BY group_id ORDER BY MAX(creation_timestamp) DESC", 2);
        query.bindLong(1, userId);
        query.bindLong(2, profileId);
        // Runs on the calling thread like the other plain reads, after the same transaction check.
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, query, false, null);

        try {
            // An empty list is returned when the profile has no documents.
            ArrayList groups = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
                // Columns are read by position in SELECT order: 0 group_id, 1 group_name, 2
                // group_cover, 3 cover_width, 4 cover_height. Reordering the SELECT list means
                // changing these positions too.
                long groupId = cursor.getLong(0);
                String groupName;
                if (cursor.isNull(1)) {
                    groupName = null;
                } else {
                    groupName = cursor.getString(1);
                }

                String groupCover;
                if (cursor.isNull(2)) {
                    groupCover = null;
                } else {
                    groupCover = cursor.getString(2);
                }

                int coverWidth = cursor.getInt(3);
                int coverHeight = cursor.getInt(4);
                // cover_width and cover_height come from the same group row as group_cover, taken
                // from the documents table rather than from a separate group record.
                PublicationGroup group = new PublicationGroup(groupId, groupName, groupCover, coverWidth, coverHeight);
                groups.add(group);
            }

            return groups;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Writes one entity through the INSERT OR REPLACE adapter inside its own transaction. If the
     * insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write back.
     */
    @Override
    public void insert(DownloadedDocumentEntity document) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();

        try {
            // The adapter binds the entity's 25 fields in insert-column order and runs the
            // statement. An existing row that clashes on a uniqueness constraint is replaced, not
            // kept.
            __insertionAdapterOfDownloadedDocumentEntity.insert(document);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }

    }

    /**
     * Inserts the whole list in one transaction, with the adapter running its statement once for
     * each entity. A failure on any element rolls back the ones already written, so the table gets
     * all of them or none. An empty list commits without changing anything.
     */
    @Override
    public void insertAll(List<DownloadedDocumentEntity> documents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();

        try {
            // Entities are written in list order. When two entries clash on a uniqueness
            // constraint, the later one replaces the earlier.
            __insertionAdapterOfDownloadedDocumentEntity.insert(documents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }

    }

    /**
     * Wraps the inherited replaceAll in a transaction of its own. Writes it makes on this database
     * commit together or, if it throws, are all rolled back.
     */
    @Override
    public void replaceAll(List<DownloadedDocumentEntity> documents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();

        try {
            // Whatever super.replaceAll does runs between beginTransaction and
            // setTransactionSuccessful. The commit happens only if it returns normally.
            super.replaceAll(documents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }

    }
}
