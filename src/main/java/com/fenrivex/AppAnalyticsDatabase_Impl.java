package com.fenrivex;

import P1.q_2;
import P1.s_2;

import T1.g_2;
import T1.h_2;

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
  private volatile AnalyticsDao _analyticsDao;

  @Override
  protected h_2 h(P1.f_2 config) {
    // The identity hash inserted in a() must stay identical to the first hash string passed after
    // this callback; change both together.
    final s_2 _openCallback = new s_2(config, new s_2.b_2(1) {
      @Override
      public void a(g_2 _db) {
        // Column types and NOT NULL flags here must match the descriptions built in g(), or g()
        // reports a mismatch.
        _db.r("CREATE TABLE IF NOT EXISTS `analytics_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_name` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `profile_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `event_payload` TEXT NOT NULL)");
        _db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6cd1e3c26b463bc0f146eebe3dd70fc2')");
      }

      @Override
      public void b(g_2 _db) {
        // The table is dropped before the callbacks in h are notified. A null h skips
        // notification.
        _db.r("DROP TABLE IF EXISTS `analytics_events`");
        if (AppAnalyticsDatabase_Impl.this.h != null) {
          // The size is read once, so entries appended during the loop are not visited.
          for (int _i = 0, _size = AppAnalyticsDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((q_2.b_2) AppAnalyticsDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(g_2 _db) {
        if (AppAnalyticsDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppAnalyticsDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((q_2.b_2) AppAnalyticsDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        // The database is stored in a before v runs, and both happen before any callback in h.
        AppAnalyticsDatabase_Impl.this.a = _db;
        AppAnalyticsDatabase_Impl.this.v(_db);
        if (AppAnalyticsDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppAnalyticsDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((q_2.b_2) AppAnalyticsDatabase_Impl.this.h.get(_i)).c(_db);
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
        // Capacity 6 equals the column count. The third argument is true for every NOT NULL
        // column, and the fourth is 1 only for the primary key id.
        final HashMap<String, R1.e_2.a_2> _columnsAnalyticsEvents = new HashMap<String, R1.e_2.a_2>(6);
        _columnsAnalyticsEvents.put("id", new R1.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsAnalyticsEvents.put("event_name", new R1.e_2.a_2("event_name", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("user_id", new R1.e_2.a_2("user_id", "INTEGER", true, 0, null, 1));
        _columnsAnalyticsEvents.put("profile_id", new R1.e_2.a_2("profile_id", "INTEGER", true, 0, null, 1));
        _columnsAnalyticsEvents.put("timestamp", new R1.e_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsAnalyticsEvents.put("event_payload", new R1.e_2.a_2("event_payload", "TEXT", true, 0, null, 1));
        final HashSet<R1.e_2.c_2> _foreignKeysAnalyticsEvents = new HashSet<R1.e_2.c_2>(0);
        final HashSet<R1.e_2.e_3> _indicesAnalyticsEvents = new HashSet<R1.e_2.e_3>(0);
        final R1.e_2 _infoAnalyticsEvents = new R1.e_2("analytics_events", _columnsAnalyticsEvents, _foreignKeysAnalyticsEvents, _indicesAnalyticsEvents);
        final R1.e_2 _existingAnalyticsEvents = R1.e_2.a(_db, "analytics_events");
        // On mismatch the result names the entity class and carries both the expected and the
        // found description.
        if (!_infoAnalyticsEvents.equals(_existingAnalyticsEvents)) {
          return new s_2.c_2(false, "analytics_events(com.fenrivex.model.common.storage.AnalyticsEventEntity).\n"
                  + " Expected:\n" + _infoAnalyticsEvents + "\n"
                  + " Found:\n" + _existingAnalyticsEvents);
        }
        return new s_2.c_2(true, null);
      }
    }, "6cd1e3c26b463bc0f146eebe3dd70fc2", "104e8e11cd4dfc336a59daeea6f9f1a8");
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
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "analytics_events");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The key is the AnalyticsDao interface, but the converters come from the implementation
    // class.
    _typeConvertersMap.put(AnalyticsDao.class, AnalyticsDaoImpl.getRequiredConverters());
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
  public AnalyticsDao analyticsDao() {
    // Double-checked locking. The volatile field lets the unsynchronized read see a fully built
    // instance, and the lock ensures only one instance is ever created.
    if (_analyticsDao != null) {
      return _analyticsDao;
    } else {
      synchronized(this) {
        if(_analyticsDao == null) {
          _analyticsDao = new AnalyticsDaoImpl(this);
        }
        return _analyticsDao;
      }
    }
  }
}
