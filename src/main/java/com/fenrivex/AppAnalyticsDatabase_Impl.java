/*
 * Defines the SQLite schema of one table, analytics_events, for Room at schema version 1, plus the
 * hooks Room calls to build, drop, open and check it. createOpenHelper() wraps those hooks in a
 * RoomOpenHelper and returns a helper made by the configured factory. createInvalidationTracker()
 * registers the same table so change observers can watch it. Opening writes the database into the
 * shared mDatabase field and then notifies the callbacks in mCallbacks. analyticsDao() lazily
 * builds one DAO bound to this database and returns that same instance on every later call.
 */
package com.fenrivex;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.documents.dao.AnalyticsDao;
import app.documents.dao.AnalyticsDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppAnalyticsDatabase_Impl extends AppAnalyticsDatabase {
  // Written once by analyticsDao(). It is volatile so that a thread seeing it non-null also sees a
  // fully built DAO without taking the lock.
  private volatile AnalyticsDao _analyticsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The identity hash inserted in createAllTables() must stay identical to the first hash string passed after
    // this callback; change both together.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the descriptions built in onValidateSchema(), or g()
        // reports a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `analytics_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_name` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `profile_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `event_payload` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is the fixed id of Room's single master row. INSERT OR REPLACE overwrites that
        // row on a rebuild rather than adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6cd1e3c26b463bc0f146eebe3dd70fc2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The table is dropped before the callbacks in mCallbacks are notified. A null mCallbacks skips
        // notification.
        _db.execSQL("DROP TABLE IF EXISTS `analytics_events`");
        if (AppAnalyticsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppAnalyticsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppAnalyticsDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Only forwards the creation event to each registered callback, in list order. The tables
        // themselves are built by createAllTables().
        if (AppAnalyticsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppAnalyticsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppAnalyticsDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored in mDatabase before internalInitInvalidationTracker runs, and both happen before any callback in mCallbacks.
        AppAnalyticsDatabase_Impl.this.mDatabase = _db;
        AppAnalyticsDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppAnalyticsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppAnalyticsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppAnalyticsDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers once a migration has run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAnalyticsEvents = new HashMap<String, TableInfo.Column>(6);
        // The third argument is the NOT NULL flag, true for all six columns as in the CREATE
        // statement. The fourth is the position in the primary key: 1 for id and 0 for every
        // column outside the key.
        _columnsAnalyticsEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAnalyticsEvents.put("event_name", new TableInfo.Column("event_name", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, 1));
        _columnsAnalyticsEvents.put("profile_id", new TableInfo.Column("profile_id", "INTEGER", true, 0, null, 1));
        _columnsAnalyticsEvents.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsAnalyticsEvents.put("event_payload", new TableInfo.Column("event_payload", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyticsEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyticsEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyticsEvents = new TableInfo("analytics_events", _columnsAnalyticsEvents, _foreignKeysAnalyticsEvents, _indicesAnalyticsEvents);
        // TableInfo.read() describes the table as it exists in the file. equals() compares
        // columns, foreign keys and indices, so changing event_name from TEXT to INTEGER on one
        // side only makes validation fail.
        final TableInfo _existingAnalyticsEvents = TableInfo.read(_db, "analytics_events");
        if (!_infoAnalyticsEvents.equals(_existingAnalyticsEvents)) {
          // The message names the table and entity class, then prints the expected and found
          // descriptions so that the differing column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "analytics_events(com.fenrivex.model.common.storage.AnalyticsEventEntity).\n"
                  + " Expected:\n" + _infoAnalyticsEvents + "\n"
                  + " Found:\n" + _existingAnalyticsEvents);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6cd1e3c26b463bc0f146eebe3dd70fc2", "104e8e11cd4dfc336a59daeea6f9f1a8");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // config.name becomes the database name the created helper opens.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists every table created in createAllTables() except room_master_table. A table added there belongs here
    // too.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "analytics_events");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by the DAO interface, with the converter classes its implementation reports needing as
    // the value.
    _typeConvertersMap.put(AnalyticsDao.class, AnalyticsDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // Empty set: the schema declares no auto-migration specs.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Empty list, so Room has no auto-migrations to apply to this database.
    return new ArrayList<>();
  }

  @Override
  public AnalyticsDao analyticsDao() {
    // Fast path that skips the lock once the DAO exists.
    if (_analyticsDao != null) {
      return _analyticsDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so that two threads racing past the first check build only one
        // DAO; the second returns the instance the first stored.
        if(_analyticsDao == null) {
          _analyticsDao = new AnalyticsDaoImpl(this);
        }
        return _analyticsDao;
      }
    }
  }
}
