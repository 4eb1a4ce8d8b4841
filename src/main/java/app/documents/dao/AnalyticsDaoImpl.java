/*
 * Implements the four writes and one query of AnalyticsDao on a RoomDatabase. The constructor
 * prepares three statements once: an insert-or-replace, a delete by id and a delete of all rows.
 * Each write method runs its statement inside its own transaction. observeEventsByUser instead
 * takes a pooled query on each call and runs it through RxRoom when the Single is subscribed.
 */
package app.documents.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access object for the `analytics_events` table, in the form Room generates for
 * AnalyticsDao. The id is autoincremented: an entity id of 0 is stored as NULL so SQLite assigns
 * the next one.
 */
public final class AnalyticsDaoImpl extends AnalyticsDao {

    private final RoomDatabase __db;
    private final EntityInsertionAdapter<AnalyticsEventEntity> __insertionAdapterOfAnalyticsEventEntity;
    private final EntityDeletionOrUpdateAdapter<AnalyticsEventEntity> __deletionAdapterOfAnalyticsEventEntity;
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public AnalyticsDaoImpl(RoomDatabase database) {
        __db = database;
        __insertionAdapterOfAnalyticsEventEntity = new EntityInsertionAdapter<AnalyticsEventEntity>(database) {
            @Override
            protected String createQuery() {
                // With INSERT OR REPLACE, a row whose id already exists is overwritten. An entity
                // with id 0 becomes a new row with the next id, while one with id 7 replaces row
                // 7.
                return "INSERT OR REPLACE INTO `analytics_events` (`id`,`event_name`,`user_id`,`profile_id`,`timestamp`,`event_payload`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AnalyticsEventEntity entity) {
                statement.bindLong(1, entity.getId());
                // Event name and payload are bound with bindString, which does not accept null, so
                // both must be non-null when written even though the query maps NULL columns to
                // null.
                statement.bindString(2, entity.getEventName());
                statement.bindLong(3, entity.getUserId());
                statement.bindLong(4, entity.getProfileId());
                statement.bindLong(5, entity.getTimestamp());
                statement.bindString(6, entity.getEventPayload());
            }
        };
        __deletionAdapterOfAnalyticsEventEntity = new EntityDeletionOrUpdateAdapter<AnalyticsEventEntity>(database) {
            @Override
            protected String createQuery() {
                // Matches on id alone; the entity's other fields play no part, and an id with no
                // row deletes nothing.
                return "DELETE FROM `analytics_events` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AnalyticsEventEntity entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        __preparedStmtOfClear = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM analytics_events";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertAll(List<AnalyticsEventEntity> events) {
        // Room's guard that this blocking call is not made from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAnalyticsEventEntity.insert(events);
            // Marking success before endTransaction commits the inserts. If insert throws, say on
            // the third of five events, endTransaction runs without it and the first two inserts
            // are rolled back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<AnalyticsEventEntity> events) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Deletes each entity by id in turn within the one transaction, so a failure partway
            // leaves all rows in place.
            __deletionAdapterOfAnalyticsEventEntity.handleMultiple(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(AnalyticsEventEntity event) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAnalyticsEventEntity.insert(event);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public io.reactivex.Single<List<AnalyticsEventEntity>> observeEventsByUser(long userId) {
        // Rows come back oldest timestamp first. The query object is taken from Room's pool, sized
        // for one bound argument.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM analytics_events WHERE user_id = ? ORDER BY timestamp", 1);
        query.bindLong(1, userId);
        // RxRoom runs this Callable on each subscription, not when observeEventsByUser is called.
        // No matching rows give an empty list rather than an error.
        return RxRoom.createSingle(new Callable<List<AnalyticsEventEntity>>() {
            @Override
            public List<AnalyticsEventEntity> call() {
                Cursor cursor = DBUtil.query(__db, query, false, null);
                try {
                    // Columns are looked up by name, so the mapping does not depend on the column
                    // order of SELECT *; a missing column throws.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int eventNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_name");
                    int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                    int profileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "profile_id");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int eventPayloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_payload");
                    List<AnalyticsEventEntity> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        result.add(new AnalyticsEventEntity(
                                cursor.getInt(idIndex),
                                cursor.isNull(eventNameIndex) ? null : cursor.getString(eventNameIndex),
                                cursor.getLong(userIdIndex),
                                cursor.getLong(profileIdIndex),
                                cursor.getLong(timestampIndex),
                                cursor.isNull(eventPayloadIndex) ? null : cursor.getString(eventPayloadIndex)));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query goes back to the pool only when this Callable is garbage collected, so
                // every subscription to the same Single can still run it.
                query.release();
            }
        });
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in the outer finally, so
        // it goes back even when the delete fails. Every row is removed, whatever its user.
        SupportSQLiteStatement statement = __preparedStmtOfClear.acquire();
        try {
            __db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfClear.release(statement);
        }
    }
}
