package com.fenrivex;

import P1.q_2;
import P1.s_2;

import T1.g_2;
import T1.h_2;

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
  private volatile DownloadedDocumentDao _documentDao;

  @Override
  protected h_2 h(P1.f_2 config) {
    // The identity hash inserted in a() must stay identical to the first hash string passed after
    // this callback; change both together.
    final s_2 _openCallback = new s_2(config, new s_2.b_2(8) {
      @Override
      public void a(g_2 _db) {
        // user holds only an autoincrement id.
        _db.r("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // documents is keyed by a TEXT id with no autoincrement. Only group_id, group_name,
        // group_cover, limited_edition_id and the three limited_edition text columns allow NULL.
        // is_limited_edition is NOT NULL.
        _db.r("CREATE TABLE IF NOT EXISTS `documents` (`id` TEXT NOT NULL, `document_url` TEXT NOT NULL, `owner_profile_id` INTEGER NOT NULL, `owner_user_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `pages` INTEGER NOT NULL, `cover` TEXT NOT NULL, `cover_width` INTEGER NOT NULL, `cover_height` INTEGER NOT NULL, `creation_timestamp` INTEGER NOT NULL, `file_download_timestamp` INTEGER NOT NULL, `update_date` TEXT NOT NULL, `group_id` INTEGER, `group_name` TEXT, `group_cover` TEXT, `document_state` INTEGER NOT NULL, `document_type` INTEGER NOT NULL, `target_page_max_height` REAL NOT NULL, `target_page_max_width` REAL NOT NULL, `is_limited_edition` INTEGER NOT NULL, `limited_edition_id` INTEGER, `limited_edition_category` TEXT, `limited_edition_external_url` TEXT, `limited_edition_internal_tracking_url` TEXT, PRIMARY KEY(`id`))");
        // category ids are supplied by the caller, not generated.
        _db.r("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '04705a360558d37f9b1d0e4b27078b88')");
      }

      @Override
      public void b(g_2 _db) {
        // All three tables are dropped before the callbacks in h are notified. A null h skips
        // notification.
        _db.r("DROP TABLE IF EXISTS `user`");
        _db.r("DROP TABLE IF EXISTS `documents`");
        _db.r("DROP TABLE IF EXISTS `category`");
        if (AppDatabase_Impl.this.h != null) {
          // The size is read once, so entries appended during the loop are not visited.
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((q_2.b_2) AppDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(g_2 _db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((q_2.b_2) AppDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        // The database is stored in a before v runs, and both happen before any callback in h.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.v(_db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((q_2.b_2) AppDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        R1.b_2.a(_db);
      }

      @Override
      public s_2.c_2 g(g_2 _db) {
        // Tables are checked in the order user, documents, category. The first mismatch returns at
        // once, so later tables go unchecked.
        final HashMap<String, R1.e_2.a_2> _columnsUser = new HashMap<String, R1.e_2.a_2>(1);
        _columnsUser.put("id", new R1.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        final HashSet<R1.e_2.c_2> _foreignKeysUser = new HashSet<R1.e_2.c_2>(0);
        final HashSet<R1.e_2.e_3> _indicesUser = new HashSet<R1.e_2.e_3>(0);
        final R1.e_2 _infoUser = new R1.e_2("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final R1.e_2 _existingUser = R1.e_2.a(_db, "user");
        if (!_infoUser.equals(_existingUser)) {
          return new s_2.c_2(false, "user(com.fenrivex.model.common.storage.UserEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Capacity 25 equals the column count. The third argument is false exactly for the seven
        // nullable columns, and the fourth is 1 only for id.
        final HashMap<String, R1.e_2.a_2> _columnsDocuments = new HashMap<String, R1.e_2.a_2>(25);
        _columnsDocuments.put("id", new R1.e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsDocuments.put("document_url", new R1.e_2.a_2("document_url", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("owner_profile_id", new R1.e_2.a_2("owner_profile_id", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("owner_user_id", new R1.e_2.a_2("owner_user_id", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("title", new R1.e_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("file_size", new R1.e_2.a_2("file_size", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("pages", new R1.e_2.a_2("pages", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("cover", new R1.e_2.a_2("cover", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("cover_width", new R1.e_2.a_2("cover_width", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("cover_height", new R1.e_2.a_2("cover_height", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("creation_timestamp", new R1.e_2.a_2("creation_timestamp", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("file_download_timestamp", new R1.e_2.a_2("file_download_timestamp", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("update_date", new R1.e_2.a_2("update_date", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("group_id", new R1.e_2.a_2("group_id", "INTEGER", false, 0, null, 1));
        _columnsDocuments.put("group_name", new R1.e_2.a_2("group_name", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("group_cover", new R1.e_2.a_2("group_cover", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("document_state", new R1.e_2.a_2("document_state", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("document_type", new R1.e_2.a_2("document_type", "INTEGER", true, 0, null, 1));
        // The two target_page_max columns are the only REAL columns; the type string must stay
        // "REAL" to match a().
        _columnsDocuments.put("target_page_max_height", new R1.e_2.a_2("target_page_max_height", "REAL", true, 0, null, 1));
        _columnsDocuments.put("target_page_max_width", new R1.e_2.a_2("target_page_max_width", "REAL", true, 0, null, 1));
        _columnsDocuments.put("is_limited_edition", new R1.e_2.a_2("is_limited_edition", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("limited_edition_id", new R1.e_2.a_2("limited_edition_id", "INTEGER", false, 0, null, 1));
        _columnsDocuments.put("limited_edition_category", new R1.e_2.a_2("limited_edition_category", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("limited_edition_external_url", new R1.e_2.a_2("limited_edition_external_url", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("limited_edition_internal_tracking_url", new R1.e_2.a_2("limited_edition_internal_tracking_url", "TEXT", false, 0, null, 1));
        final HashSet<R1.e_2.c_2> _foreignKeysDocuments = new HashSet<R1.e_2.c_2>(0);
        final HashSet<R1.e_2.e_3> _indicesDocuments = new HashSet<R1.e_2.e_3>(0);
        final R1.e_2 _infoDocuments = new R1.e_2("documents", _columnsDocuments, _foreignKeysDocuments, _indicesDocuments);
        final R1.e_2 _existingDocuments = R1.e_2.a(_db, "documents");
        // On mismatch the result names the entity class and carries both the expected and the
        // found description.
        if (!_infoDocuments.equals(_existingDocuments)) {
          return new s_2.c_2(false, "documents(com.fenrivex.model.common.storage.DownloadedDocumentEntity).\n"
                  + " Expected:\n" + _infoDocuments + "\n"
                  + " Found:\n" + _existingDocuments);
        }
        final HashMap<String, R1.e_2.a_2> _columnsCategory = new HashMap<String, R1.e_2.a_2>(1);
        _columnsCategory.put("id", new R1.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        final HashSet<R1.e_2.c_2> _foreignKeysCategory = new HashSet<R1.e_2.c_2>(0);
        final HashSet<R1.e_2.e_3> _indicesCategory = new HashSet<R1.e_2.e_3>(0);
        final R1.e_2 _infoCategory = new R1.e_2("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final R1.e_2 _existingCategory = R1.e_2.a(_db, "category");
        if (!_infoCategory.equals(_existingCategory)) {
          return new s_2.c_2(false, "category(com.fenrivex.model.common.storage.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // Reached only when all three tables matched.
        return new s_2.c_2(true, null);
      }
    }, "04705a360558d37f9b1d0e4b27078b88", "8b1628b81d3cc40f1716a96ed37ddca7");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a)
        .d(config.b)
        .c(_openCallback)
        .b();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.c_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists every table created in a() except room_master_table. A table added there belongs here
    // too.
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "user", "documents", "category");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The key is DownloadedDocumentDao, while the converters come from DocumentDao, the class
    // appDao instantiates.
    _typeConvertersMap.put(DownloadedDocumentDao.class, DocumentDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends Q1.a_2>> o() {
    // A new empty set on each call; no specs are registered.
    final HashSet<Class<? extends Q1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends Q1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Q1.b_2> j(
      Map<Class<? extends Q1.a_2>, Q1.a_2> autoMigrationSpecsMap) {
    // Always a new empty list.
    return new ArrayList<>();
  }

  @Override
  public DownloadedDocumentDao appDao() {
    // Double-checked locking. The volatile field lets the unsynchronized read see a fully built
    // instance, and the lock ensures only one DocumentDao is ever created.
    if (_documentDao != null) {
      return _documentDao;
    } else {
      synchronized(this) {
        if(_documentDao == null) {
          _documentDao = new DocumentDao(this);
        }
        return _documentDao;
      }
    }
  }
}
