/*
 * Implements the database for four tables: it creates them, checks that an existing schema matches
 * the expected column descriptors, tracks changes to the same tables and hands out one DAO
 * instance per DAO type. Room calls createOpenDelegate to get the delegate whose methods create,
 * drop, migrate and validate the tables. The identity hash carried by that delegate must equal the
 * one written to room_master_table. The same four table names are repeated in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so adding or
 * renaming a table means editing each of these places.
 */
package com.pelvitec.ixlavex.internal.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo

import com.pelvitec.ixlavex.internal.database.dao.ConfigurationDao
import com.pelvitec.ixlavex.internal.database.dao.ConfigurationDao_Impl
import com.pelvitec.ixlavex.internal.database.dao.FilterDao
import com.pelvitec.ixlavex.internal.database.dao.FilterDaoImpl
import com.pelvitec.ixlavex.internal.database.dao.FilterMetadataDao
import com.pelvitec.ixlavex.internal.database.dao.LocalFilterDaoImpl
import com.pelvitec.ixlavex.internal.database.dao.SyncMetadataDao
import com.pelvitec.ixlavex.internal.database.dao.SyncMetadataDao_Impl

import kotlin.reflect.KClass

import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import androidx.room.util.dropFtsSyncTriggers

/**
 * Each DAO getter below returns a lazily built implementation that is constructed with this
 * database the first time it is asked for.
 */
@Suppress("ktlint:standard:filename", "ktlint:standard:max-line-length")
internal class FilterDatabase_Impl : FilterDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
   * ConfigurationDao_Impl.
   */
  private val configurationDaoLazy = lazy { ConfigurationDao_Impl(this) }

  /**
   * Backs filterMetadataDao(), so the FilterMetadataDao type is served by FilterDaoImpl.
   */
  private val filterMetadataDaoLazy = lazy { FilterDaoImpl(this) }

  /**
   * Backs filterDao(), so the FilterDao type is served by LocalFilterDaoImpl.
   */
  private val filterDaoLazy = lazy { LocalFilterDaoImpl(this) }

  private val syncMetadataDaoLazy = lazy { SyncMetadataDao_Impl(this) }

  /**
   * Builds a new delegate object on each call for schema version 1; the object keeps no state of
   * its own between calls.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first string passed here is the same value written into room_master_table below. Keep
    // the two identical when either changes.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(
      1,
      "6296c5391fffc18f6d990ab1585a994a",
      "73e17679dbd48db032229b3ae0544b79",
    ) {
      // Every CREATE uses IF NOT EXISTS, so a table already present keeps its old columns; only
      // onValidateSchema notices when they differ.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `configurations` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `version` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, `recommendedFilters` TEXT NOT NULL, `defaultEnabled` TEXT NOT NULL, `updateInterval` INTEGER NOT NULL, `compatibilityNotes` TEXT NOT NULL, `moreFiltersAvailable` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // All 20 columns are NOT NULL, so inserting a row with a null in any of them fails with a
        // constraint error.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `filters` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `category` TEXT NOT NULL, `format` TEXT NOT NULL, `version` TEXT NOT NULL, `last_updated` INTEGER NOT NULL, `size` INTEGER NOT NULL, `download_url` TEXT NOT NULL, `maintainer` TEXT NOT NULL, `license` TEXT NOT NULL, `tags` TEXT NOT NULL, `recommended` INTEGER NOT NULL, `homepage` TEXT NOT NULL, `stats_total_rules` INTEGER NOT NULL, `stats_network_rules` INTEGER NOT NULL, `stats_cosmetic_rules` INTEGER NOT NULL, `stats_allow_rules` INTEGER NOT NULL, `stats_block_rules` INTEGER NOT NULL, `stats_other_rules` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // available_version is the only nullable column in this table. Its descriptor in onValidateSchema is
        // marked false to match.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `local_filters` (`id` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `version` TEXT NOT NULL, `last_downloaded` INTEGER NOT NULL, `file_path` TEXT NOT NULL, `download_status` INTEGER NOT NULL, `available_version` TEXT, PRIMARY KEY(`id`))")
        // Keyed by the component text; four of the six columns accept NULL, so a row can be stored
        // before any times, version or error are known.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `sync_metadata` (`component` TEXT NOT NULL, `lastSuccessTime` INTEGER, `lastAttemptTime` INTEGER, `version` TEXT, `isSyncing` INTEGER NOT NULL, `lastError` TEXT, PRIMARY KEY(`component`))")
        // Room reads identity_hash from this table to detect schema changes.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Using the same id with INSERT OR REPLACE means rerunning this overwrites the single row
        // instead of adding a second one.
        connection.execSQL(
            "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6296c5391fffc18f6d990ab1585a994a')")
      }

      // Drops only the four data tables and leaves room_master_table in place; its hash row is
      // replaced the next time createAllTables runs.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL( "DROP TABLE IF EXISTS `configurations`")
        connection.execSQL( "DROP TABLE IF EXISTS `filters`")
        connection.execSQL( "DROP TABLE IF EXISTS `local_filters`")
        connection.execSQL( "DROP TABLE IF EXISTS `sync_metadata`")
      }

      // Nothing extra runs after creation, because all table setup is in createAllTables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts change tracking on the opened connection; without this call, observers of these
      // tables would not be told about writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      // Removes any FTS sync triggers left behind by migration; none of the four tables here is
      // declared as FTS.
      public override fun onPostMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Checks configurations, filters, local_filters and sync_metadata in that order and returns
      // at the first mismatch, so a failure message names only one table. Each check compares the
      // table name, columns, foreign keys and indices.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsConfigurations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Descriptor arguments mirror the CREATE TABLE text in createAllTables. The third is true for NOT
        // NULL columns and false for nullable ones, and the fourth is 1 only for the primary key
        // column. Editing either side alone puts them out of step.
        _columnsConfigurations["id"] = TableInfo.Column("id", "TEXT", true, 1, null,
            1)
        _columnsConfigurations["name"] = TableInfo.Column("name", "TEXT", true, 0, null,
            1)
        _columnsConfigurations["description"] = TableInfo.Column("description", "TEXT", true, 0, null,
            1)
        _columnsConfigurations["version"] = TableInfo.Column("version", "TEXT", true, 0, null,
            1)
        _columnsConfigurations["lastUpdated"] = TableInfo.Column("lastUpdated", "INTEGER", true, 0, null,
            1)
        _columnsConfigurations["recommendedFilters"] = TableInfo.Column("recommendedFilters", "TEXT", true, 0,
            null, 1)
        _columnsConfigurations["defaultEnabled"] = TableInfo.Column("defaultEnabled", "TEXT", true, 0, null,
            1)
        _columnsConfigurations["updateInterval"] = TableInfo.Column("updateInterval", "INTEGER", true, 0, null,
            1)
        _columnsConfigurations["compatibilityNotes"] = TableInfo.Column("compatibilityNotes", "TEXT", true, 0,
            null, 1)
        _columnsConfigurations["moreFiltersAvailable"] = TableInfo.Column("moreFiltersAvailable", "INTEGER",
            true, 0, null, 1)
        // Empty sets declare that this table is expected to have no foreign keys and no indices.
        val _foreignKeysConfigurations: MutableSet<Nothing> = mutableSetOf()
        val _indicesConfigurations: MutableSet<Nothing> = mutableSetOf()
        val _infoConfigurations: TableInfo = TableInfo("configurations", _columnsConfigurations,
            _foreignKeysConfigurations, _indicesConfigurations)
        // Reads the live table's columns, foreign keys and indices from the open connection so
        // they can be compared with the expected descriptor.
        val _existingConfigurations: TableInfo = TableInfo.read(connection, "configurations")
        if (!_infoConfigurations.equals(_existingConfigurations)) {
          // A false result carries both descriptions, so the mismatching columns can be read side
          // by side in the error.
          return RoomOpenDelegate.ValidationResult(false,
              "configurations(com.pelvitec.ixlavex.internal.database.entity.ConfigurationEntity).\n Expected:\n" +
                  _infoConfigurations + "\n Found:\n" + _existingConfigurations)
        }
        val _columnsFilters: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFilters["id"] = TableInfo.Column("id", "TEXT", true, 1, null, 1)
        _columnsFilters["name"] = TableInfo.Column("name", "TEXT", true, 0, null, 1)
        _columnsFilters["description"] = TableInfo.Column("description", "TEXT", true, 0, null, 1)
        _columnsFilters["category"] = TableInfo.Column("category", "TEXT", true, 0, null, 1)
        _columnsFilters["format"] = TableInfo.Column("format", "TEXT", true, 0, null, 1)
        _columnsFilters["version"] = TableInfo.Column("version", "TEXT", true, 0, null, 1)
        // Map keys and names use the SQL column names such as last_updated, not property names,
        // because the table read back from the connection reports SQL names.
        _columnsFilters["last_updated"] = TableInfo.Column("last_updated", "INTEGER", true, 0, null, 1)
        _columnsFilters["size"] = TableInfo.Column("size", "INTEGER", true, 0, null, 1)
        _columnsFilters["download_url"] = TableInfo.Column("download_url", "TEXT", true, 0, null, 1)
        _columnsFilters["maintainer"] = TableInfo.Column("maintainer", "TEXT", true, 0, null, 1)
        _columnsFilters["license"] = TableInfo.Column("license", "TEXT", true, 0, null, 1)
        _columnsFilters["tags"] = TableInfo.Column("tags", "TEXT", true, 0, null, 1)
        _columnsFilters["recommended"] = TableInfo.Column("recommended", "INTEGER", true, 0, null, 1)
        _columnsFilters["homepage"] = TableInfo.Column("homepage", "TEXT", true, 0, null, 1)
        _columnsFilters["stats_total_rules"] = TableInfo.Column("stats_total_rules", "INTEGER", true, 0, null,
            1)
        _columnsFilters["stats_network_rules"] = TableInfo.Column("stats_network_rules", "INTEGER", true, 0,
            null, 1)
        _columnsFilters["stats_cosmetic_rules"] = TableInfo.Column("stats_cosmetic_rules", "INTEGER", true, 0,
            null, 1)
        _columnsFilters["stats_allow_rules"] = TableInfo.Column("stats_allow_rules", "INTEGER", true, 0, null,
            1)
        _columnsFilters["stats_block_rules"] = TableInfo.Column("stats_block_rules", "INTEGER", true, 0, null,
            1)
        _columnsFilters["stats_other_rules"] = TableInfo.Column("stats_other_rules", "INTEGER", true, 0, null,
            1)
        val _foreignKeysFilters: MutableSet<Nothing> = mutableSetOf()
        val _indicesFilters: MutableSet<Nothing> = mutableSetOf()
        val _infoFilters: TableInfo = TableInfo("filters", _columnsFilters, _foreignKeysFilters,
            _indicesFilters)
        // The same compare-and-return step as for configurations, now applied to filters.
        val _existingFilters: TableInfo = TableInfo.read(connection, "filters")
        if (!_infoFilters.equals(_existingFilters)) {
          return RoomOpenDelegate.ValidationResult(false,
              "filters(com.pelvitec.ixlavex.internal.database.entity.FilterMetadataEntity).\n Expected:\n" +
                  _infoFilters + "\n Found:\n" + _existingFilters)
        }
        val _columnsLocalFilters: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalFilters["id"] = TableInfo.Column("id", "TEXT", true, 1, null, 1)
        _columnsLocalFilters["enabled"] = TableInfo.Column("enabled", "INTEGER", true, 0, null, 1)
        _columnsLocalFilters["version"] = TableInfo.Column("version", "TEXT", true, 0, null, 1)
        _columnsLocalFilters["last_downloaded"] = TableInfo.Column("last_downloaded", "INTEGER", true, 0, null,
            1)
        _columnsLocalFilters["file_path"] = TableInfo.Column("file_path", "TEXT", true, 0, null, 1)
        _columnsLocalFilters["download_status"] = TableInfo.Column("download_status", "INTEGER", true, 0, null,
            1)
        // false here matches the missing NOT NULL on available_version in createAllTables.
        _columnsLocalFilters["available_version"] = TableInfo.Column("available_version", "TEXT", false, 0, null,
            1)
        val _foreignKeysLocalFilters: MutableSet<Nothing> = mutableSetOf()
        val _indicesLocalFilters: MutableSet<Nothing> = mutableSetOf()
        val _infoLocalFilters: TableInfo = TableInfo("local_filters", _columnsLocalFilters,
            _foreignKeysLocalFilters, _indicesLocalFilters)
        val _existingLocalFilters: TableInfo = TableInfo.read(connection,
            "local_filters")
        // A table created with NOT NULL on available_version would fail this check, because the
        // descriptor expects that column to be nullable.
        if (!_infoLocalFilters.equals(_existingLocalFilters)) {
          return RoomOpenDelegate.ValidationResult(false,
              "local_filters(com.pelvitec.ixlavex.internal.database.entity.LocalFilterEntity).\n Expected:\n" +
                  _infoLocalFilters + "\n Found:\n" + _existingLocalFilters)
        }
        val _columnsSyncMetadata: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // component is the primary key, so at most one row exists per component value.
        _columnsSyncMetadata["component"] = TableInfo.Column("component", "TEXT", true, 1, null, 1)
        // lastSuccessTime, lastAttemptTime, version and lastError are marked false because they
        // are nullable in createAllTables. isSyncing and component are not.
        _columnsSyncMetadata["lastSuccessTime"] = TableInfo.Column("lastSuccessTime", "INTEGER", false, 0,
            null, 1)
        _columnsSyncMetadata["lastAttemptTime"] = TableInfo.Column("lastAttemptTime", "INTEGER", false, 0, null,
            1)
        _columnsSyncMetadata["version"] = TableInfo.Column("version", "TEXT", false, 0, null, 1)
        _columnsSyncMetadata["isSyncing"] = TableInfo.Column("isSyncing", "INTEGER", true, 0, null, 1)
        _columnsSyncMetadata["lastError"] = TableInfo.Column("lastError", "TEXT", false, 0, null, 1)
        val _foreignKeysSyncMetadata: MutableSet<Nothing> = mutableSetOf()
        val _indicesSyncMetadata: MutableSet<Nothing> = mutableSetOf()
        val _infoSyncMetadata: TableInfo = TableInfo("sync_metadata", _columnsSyncMetadata,
            _foreignKeysSyncMetadata, _indicesSyncMetadata)
        val _existingSyncMetadata: TableInfo = TableInfo.read(connection,
            "sync_metadata")
        if (!_infoSyncMetadata.equals(_existingSyncMetadata)) {
          return RoomOpenDelegate.ValidationResult(false,
              "sync_metadata(com.pelvitec.ixlavex.internal.database.entity.SyncMetadataEntity).\n Expected:\n" +
                  _infoSyncMetadata + "\n Found:\n" + _existingSyncMetadata)
        }
        // Reached only when all four tables match their descriptors.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that records which of the four tables changed, so the queries that read
   * them can be run again.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The table names passed here are exactly the four created in createAllTables. A table added there but
    // left out here would not be tracked. The maps are empty because no views or shadow tables are
    // declared.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "configurations", "filters",
      "local_filters", "sync_metadata")
  }

  /**
   * Deletes the rows in the four tables but leaves room_master_table, so the stored hash survives.
   * false declares that no foreign keys are involved, which matches the empty foreign key sets in
   * onValidateSchema.
   */
  public override fun clearAllTables() {
    super.performClear(false, "configurations", "filters", "local_filters", "sync_metadata")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, so Room can check
   * that those converters were supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(ConfigurationDao::class, ConfigurationDao_Impl.Companion.getRequiredConverters())
    _typeConvertersMap.put(FilterMetadataDao::class, FilterDaoImpl.Companion.getRequiredConverters())
    // FilterDao is paired with LocalFilterDaoImpl's converters, which matches the class that
    // filterDao() returns.
    _typeConvertersMap.put(FilterDao::class, LocalFilterDaoImpl.Companion.getRequiredConverters())
    _typeConvertersMap.put(SyncMetadataDao::class, SyncMetadataDao_Impl.Companion.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * An empty set, so no auto-migration spec classes are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so no automatic migrations exist at this version.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each getter reads its lazy field, so repeated calls on one database instance share one DAO.
   */
  public override fun configurationDao(): ConfigurationDao = configurationDaoLazy.value

  public override fun filterMetadataDao(): FilterMetadataDao = filterMetadataDaoLazy.value

  public override fun filterDao(): FilterDao = filterDaoLazy.value

  public override fun syncMetadataDao(): SyncMetadataDao = syncMetadataDaoLazy.value
}
