/*
 * Supplies the Room database for filters: it lazily creates one FilterDao bound to this database,
 * tracks changes to the FilterEntity table, and builds the SQLite open helper from the given
 * configuration through its factory.
 */
package com.melvelix.contentblocker.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melvelix.contentblocker.db.dao.FilterDao;
import com.melvelix.contentblocker.db.dao.FilterDaoImpl;

import java.util.HashMap;
import java.util.Set;

public final class FilterDatabase_Impl extends FilterDatabase {
  /**
   * Volatile so the unlocked read in filterDao sees a fully built DAO published by another thread.
   */
  private volatile FilterDao dao;

  @Override
  public FilterDao filterDao() {
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        // Checked again under the lock, since another thread may have created the DAO after the
        // first check; at most one instance is made.
        if(dao == null) {
          dao = new FilterDaoImpl(this);
        }
        return dao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps stay empty, so no shadow tables or views are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FilterEntity");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new DatabaseCallback(this, 1), "259249f64d1700464c8b7deceebe2fe3", "38eaaf884d7a93329068e944d3b524e7");
    final SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    builder.name(config.name);
    builder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration configuration = builder.build();
    // The factory supplied in config decides the concrete helper.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(configuration);
    return _helper;
  }
}
