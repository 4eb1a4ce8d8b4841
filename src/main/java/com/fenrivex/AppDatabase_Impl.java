/*
 * Describes to Room a three-table SQLite schema (user, documents and category) at schema version
 * 8, along with the hooks Room calls to build, drop, open and check it. createOpenHelper() wraps
 * those hooks in a RoomOpenHelper and returns a helper built by the configured factory.
 * createInvalidationTracker() registers the same three tables for change tracking. Opening stores
 * the database in the shared mDatabase field before the callbacks in mCallbacks run. appDao()
 * lazily creates one DocumentDao bound to this database and hands it out under the
 * DownloadedDocumentDao type.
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

import app.documents.dao.DocumentDao;
import app.documents.dao.DownloadedDocumentDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Holds the DocumentDao once it is built, typed as the DownloadedDocumentDao interface. It is
  // volatile so that the unlocked read in appDao() sees a fully built object.
  private volatile DownloadedDocumentDao _documentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The identity hash inserted in createAllTables() must stay identical to the first hash string passed after
    // this callback; change both together.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // user holds only an auto-incrementing id. AUTOINCREMENT stops SQLite from reusing ids of
        // deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // documents is keyed by a TEXT id that inserts must supply, since a TEXT primary key is
        // not generated. The seven columns written without NOT NULL accept null: the three group_
        // columns, limited_edition_id and the three limited_edition_ text columns. All other
        // columns reject null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `documents` (`id` TEXT NOT NULL, `document_url` TEXT NOT NULL, `owner_profile_id` INTEGER NOT NULL, `owner_user_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `pages` INTEGER NOT NULL, `cover` TEXT NOT NULL, `cover_width` INTEGER NOT NULL, `cover_height` INTEGER NOT NULL, `creation_timestamp` INTEGER NOT NULL, `file_download_timestamp` INTEGER NOT NULL, `update_date` TEXT NOT NULL, `group_id` INTEGER, `group_name` TEXT, `group_cover` TEXT, `document_state` INTEGER NOT NULL, `document_type` INTEGER NOT NULL, `target_page_max_height` REAL NOT NULL, `target_page_max_width` REAL NOT NULL, `is_limited_edition` INTEGER NOT NULL, `limited_edition_id` INTEGER, `limited_edition_category` TEXT, `limited_edition_external_url` TEXT, `limited_edition_internal_tracking_url` TEXT, PRIMARY KEY(`id`))");
        // category's INTEGER id is the primary key without AUTOINCREMENT, unlike user.id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is Room's fixed master-row id. INSERT OR REPLACE overwrites that row on a rebuild
        // rather than adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '04705a360558d37f9b1d0e4b27078b88')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // All three tables are dropped before the callbacks in mCallbacks are notified. A null mCallbacks skips
        // notification.
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `documents`");
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Forwards the creation event to each registered callback in list order. With no callbacks
        // registered it does nothing.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored in mDatabase before internalInitInvalidationTracker runs, and both happen before any callback in mCallbacks.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Clears Room's FTS sync triggers after a migration. The empty shadow-table map in
        // createInvalidationTracker() shows that the schema has no FTS tables of its own.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Checks run in the order user, documents, category and stop at the first mismatch, so a
        // broken user table hides any problem in the other two.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(1);
        // notNull true and key position 1 match `id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL`.
        // AUTOINCREMENT is not part of the comparison, so category.id is described the same way
        // below.
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // Reads the live table's columns, foreign keys and indices from the open file for
        // comparison.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (!_infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(com.fenrivex.model.common.storage.UserEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // The capacity of 25 matches the 25 columns in the documents CREATE statement. A column
        // added there needs a matching put() here, or equals() fails.
        final HashMap<String, TableInfo.Column> _columnsDocuments = new HashMap<String, TableInfo.Column>(25);
        // Only id has primary-key position 1; every other documents column uses 0.
        _columnsDocuments.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsDocuments.put("document_url", new TableInfo.Column("document_url", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("owner_profile_id", new TableInfo.Column("owner_profile_id", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("owner_user_id", new TableInfo.Column("owner_user_id", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("pages", new TableInfo.Column("pages", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("cover_width", new TableInfo.Column("cover_width", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("cover_height", new TableInfo.Column("cover_height", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("creation_timestamp", new TableInfo.Column("creation_timestamp", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("file_download_timestamp", new TableInfo.Column("file_download_timestamp", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("update_date", new TableInfo.Column("update_date", "TEXT", true, 0, null, 1));
        // notNull false mirrors `group_id INTEGER` having no NOT NULL, so changing either side
        // alone makes validation fail. The same pairing holds for group_name, group_cover and the
        // four limited_edition_ columns below.
        _columnsDocuments.put("group_id", new TableInfo.Column("group_id", "INTEGER", false, 0, null, 1));
        _columnsDocuments.put("group_name", new TableInfo.Column("group_name", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("group_cover", new TableInfo.Column("group_cover", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("document_state", new TableInfo.Column("document_state", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("document_type", new TableInfo.Column("document_type", "INTEGER", true, 0, null, 1));
        // The two target_page_max columns are the only REAL columns; the type string must stay
        // "REAL" to match createAllTables().
        _columnsDocuments.put("target_page_max_height", new TableInfo.Column("target_page_max_height", "REAL", true, 0, null, 1));
        _columnsDocuments.put("target_page_max_width", new TableInfo.Column("target_page_max_width", "REAL", true, 0, null, 1));
        // is_limited_edition is a NOT NULL INTEGER, even though the limited_edition_ detail
        // columns beside it may be null.
        _columnsDocuments.put("is_limited_edition", new TableInfo.Column("is_limited_edition", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("limited_edition_id", new TableInfo.Column("limited_edition_id", "INTEGER", false, 0, null, 1));
        _columnsDocuments.put("limited_edition_category", new TableInfo.Column("limited_edition_category", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("limited_edition_external_url", new TableInfo.Column("limited_edition_external_url", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("limited_edition_internal_tracking_url", new TableInfo.Column("limited_edition_internal_tracking_url", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocuments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocuments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocuments = new TableInfo("documents", _columnsDocuments, _foreignKeysDocuments, _indicesDocuments);
        final TableInfo _existingDocuments = TableInfo.read(_db, "documents");
        if (!_infoDocuments.equals(_existingDocuments)) {
          // The message names the table and entity class, then prints the expected and found
          // descriptions so that the differing column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "documents(com.fenrivex.model.common.storage.DownloadedDocumentEntity).\n"
                  + " Expected:\n" + _infoDocuments + "\n"
                  + " Found:\n" + _existingDocuments);
        }
        // Reached only when both user and documents matched.
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(1);
        _columnsCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "category");
        if (!_infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "category(com.fenrivex.model.common.storage.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // Reached only when all three tables match their descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "04705a360558d37f9b1d0e4b27078b88", "8b1628b81d3cc40f1716a96ed37ddca7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // config.name becomes the database name the factory's helper opens.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists every table created in createAllTables() except room_master_table. A table added there belongs here
    // too.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user", "documents", "category");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by the DownloadedDocumentDao interface but filled from DocumentDao, the class appDao()
    // instantiates.
    _typeConvertersMap.put(DownloadedDocumentDao.class, DocumentDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // Empty set: this schema declares no auto-migration specs.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Empty list, so Room has no auto-migrations to apply to this database.
    return new ArrayList<>();
  }

  @Override
  public DownloadedDocumentDao appDao() {
    // Unlocked fast path once the DAO exists.
    if (_documentDao != null) {
      return _documentDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so that two threads racing past the first check build only one
        // DocumentDao.
        if(_documentDao == null) {
          _documentDao = new DocumentDao(this);
        }
        return _documentDao;
      }
    }
  }
}
