package com.pelvitec.ixlavex.internal.database

import androidx.room.InvalidationTracker
import androidx.room.z_2

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.l_2

import com.pelvitec.ixlavex.internal.database.dao.ConfigurationDao
import com.pelvitec.ixlavex.internal.database.dao.ConfigurationDao_Impl
import com.pelvitec.ixlavex.internal.database.dao.FilterDao
import com.pelvitec.ixlavex.internal.database.dao.FilterDaoImpl
import com.pelvitec.ixlavex.internal.database.dao.FilterMetadataDao
import com.pelvitec.ixlavex.internal.database.dao.LocalFilterDaoImpl
import com.pelvitec.ixlavex.internal.database.dao.SyncMetadataDao
import com.pelvitec.ixlavex.internal.database.dao.SyncMetadataDao_Impl

import kotlin.reflect.KClass

import s3.a_2
import s3.b_2

@Suppress("ktlint:standard:filename", "ktlint:standard:max-line-length")
internal class FilterDatabase_Impl : FilterDatabase() {
  /**
   * Each DAO is built on first access and then reused. Kotlin's default lazy is synchronized, so
   * concurrent callers share one instance.
   */
  private val filterDaoLazy = lazy { ConfigurationDao_Impl(this) }

  private val localFilterDaoLazy = lazy { FilterDaoImpl(this) }

  private val configurationDaoLazy = lazy { LocalFilterDaoImpl(this) }

  private val syncMetadataDaoLazy = lazy { SyncMetadataDao_Impl(this) }

  protected override fun n(): z_2 {
    // The first string passed here is the same value written into room_master_table at 102. Keep
    // the two identical when either changes.
    val _openDelegate: z_2 = object : z_2(
      1,
      "6296c5391fffc18f6d990ab1585a994a",
      "73e17679dbd48db032229b3ae0544b79",
    ) {
      public override fun a(connection: b_2) {
        // Every statement uses IF NOT EXISTS. Run against a connection that already holds these
        // tables, it leaves them and their rows untouched.
        a_2.a(connection,
            "CREATE TABLE IF NOT EXISTS `configurations` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `version` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, `recommendedFilters` TEXT NOT NULL, `defaultEnabled` TEXT NOT NULL, `updateInterval` INTEGER NOT NULL, `compatibilityNotes` TEXT NOT NULL, `moreFiltersAvailable` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        a_2.a(connection,
            "CREATE TABLE IF NOT EXISTS `filters` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `category` TEXT NOT NULL, `format` TEXT NOT NULL, `version` TEXT NOT NULL, `last_updated` INTEGER NOT NULL, `size` INTEGER NOT NULL, `download_url` TEXT NOT NULL, `maintainer` TEXT NOT NULL, `license` TEXT NOT NULL, `tags` TEXT NOT NULL, `recommended` INTEGER NOT NULL, `homepage` TEXT NOT NULL, `stats_total_rules` INTEGER NOT NULL, `stats_network_rules` INTEGER NOT NULL, `stats_cosmetic_rules` INTEGER NOT NULL, `stats_allow_rules` INTEGER NOT NULL, `stats_block_rules` INTEGER NOT NULL, `stats_other_rules` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // available_version is the only nullable column in this table. Its descriptor at 205 is
        // marked false to match.
        a_2.a(connection,
            "CREATE TABLE IF NOT EXISTS `local_filters` (`id` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `version` TEXT NOT NULL, `last_downloaded` INTEGER NOT NULL, `file_path` TEXT NOT NULL, `download_status` INTEGER NOT NULL, `available_version` TEXT, PRIMARY KEY(`id`))")
        // Keyed by component, so there is at most one row per component. Four of the six columns
        // may be null.
        a_2.a(connection,
            "CREATE TABLE IF NOT EXISTS `sync_metadata` (`component` TEXT NOT NULL, `lastSuccessTime` INTEGER, `lastAttemptTime` INTEGER, `version` TEXT, `isSyncing` INTEGER NOT NULL, `lastError` TEXT, PRIMARY KEY(`component`))")
        a_2.a(connection,
            "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row for this id. A stored hash is overwritten instead
        // of failing on the primary key.
        a_2.a(connection,
            "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6296c5391fffc18f6d990ab1585a994a')")
      }

      public override fun b(connection: b_2) {
        // Only the four data tables are dropped. room_master_table and its row stay in place.
        a_2.a(connection, "DROP TABLE IF EXISTS `configurations`")
        a_2.a(connection, "DROP TABLE IF EXISTS `filters`")
        a_2.a(connection, "DROP TABLE IF EXISTS `local_filters`")
        a_2.a(connection, "DROP TABLE IF EXISTS `sync_metadata`")
      }

      public override fun f(connection: b_2) {
      }

      public override fun g(connection: b_2) {
        L(connection)
      }

      public override fun h(connection: b_2) {
      }

      public override fun i(connection: b_2) {
        androidx.room.util.a_2.a(connection)
      }

      // Tables are checked in a fixed order, and the first mismatch returns at once. Later tables
      // go unchecked, and the message names only that table.
      public override fun j(connection: b_2): z_2.a_2 {
        val _columnsConfigurations: MutableMap<String, l_2.a_2> = mutableMapOf()
        // Descriptor arguments mirror the CREATE TABLE text at 92-98. The third is true for NOT
        // NULL columns and false for nullable ones, and the fourth is 1 only for the primary key
        // column. Editing either side alone puts them out of step.
        _columnsConfigurations["id"] = l_2.a_2("id", "TEXT", true, 1, null,
            1)
        _columnsConfigurations["name"] = l_2.a_2("name", "TEXT", true, 0, null,
            1)
        _columnsConfigurations["description"] = l_2.a_2("description", "TEXT", true, 0, null,
            1)
        _columnsConfigurations["version"] = l_2.a_2("version", "TEXT", true, 0, null,
            1)
        _columnsConfigurations["lastUpdated"] = l_2.a_2("lastUpdated", "INTEGER", true, 0, null,
            1)
        _columnsConfigurations["recommendedFilters"] = l_2.a_2("recommendedFilters", "TEXT", true, 0,
            null, 1)
        _columnsConfigurations["defaultEnabled"] = l_2.a_2("defaultEnabled", "TEXT", true, 0, null,
            1)
        _columnsConfigurations["updateInterval"] = l_2.a_2("updateInterval", "INTEGER", true, 0, null,
            1)
        _columnsConfigurations["compatibilityNotes"] = l_2.a_2("compatibilityNotes", "TEXT", true, 0,
            null, 1)
        _columnsConfigurations["moreFiltersAvailable"] = l_2.a_2("moreFiltersAvailable", "INTEGER",
            true, 0, null, 1)
        // Empty because none of the CREATE statements declares a foreign key or an index.
        val _foreignKeysConfigurations: MutableSet<Nothing> = mutableSetOf()
        val _indicesConfigurations: MutableSet<Nothing> = mutableSetOf()
        val _infoConfigurations: l_2 = l_2("configurations", _columnsConfigurations,
            _foreignKeysConfigurations, _indicesConfigurations)
        val _existingConfigurations: l_2 = l_2.e.a(connection, "configurations")
        // The returned message includes both the expected and the found table description, so the
        // differing part can be read directly.
        if (!_infoConfigurations.equals(_existingConfigurations)) {
          return z_2.a_2(false,
              "configurations(com.pelvitec.ixlavex.internal.database.entity.ConfigurationEntity).\n Expected:\n" +
                  _infoConfigurations + "\n Found:\n" + _existingConfigurations)
        }
        val _columnsFilters: MutableMap<String, l_2.a_2> = mutableMapOf()
        _columnsFilters["id"] = l_2.a_2("id", "TEXT", true, 1, null, 1)
        _columnsFilters["name"] = l_2.a_2("name", "TEXT", true, 0, null, 1)
        _columnsFilters["description"] = l_2.a_2("description", "TEXT", true, 0, null, 1)
        _columnsFilters["category"] = l_2.a_2("category", "TEXT", true, 0, null, 1)
        _columnsFilters["format"] = l_2.a_2("format", "TEXT", true, 0, null, 1)
        _columnsFilters["version"] = l_2.a_2("version", "TEXT", true, 0, null, 1)
        _columnsFilters["last_updated"] = l_2.a_2("last_updated", "INTEGER", true, 0, null, 1)
        _columnsFilters["size"] = l_2.a_2("size", "INTEGER", true, 0, null, 1)
        _columnsFilters["download_url"] = l_2.a_2("download_url", "TEXT", true, 0, null, 1)
        _columnsFilters["maintainer"] = l_2.a_2("maintainer", "TEXT", true, 0, null, 1)
        _columnsFilters["license"] = l_2.a_2("license", "TEXT", true, 0, null, 1)
        _columnsFilters["tags"] = l_2.a_2("tags", "TEXT", true, 0, null, 1)
        _columnsFilters["recommended"] = l_2.a_2("recommended", "INTEGER", true, 0, null, 1)
        _columnsFilters["homepage"] = l_2.a_2("homepage", "TEXT", true, 0, null, 1)
        _columnsFilters["stats_total_rules"] = l_2.a_2("stats_total_rules", "INTEGER", true, 0, null,
            1)
        _columnsFilters["stats_network_rules"] = l_2.a_2("stats_network_rules", "INTEGER", true, 0,
            null, 1)
        _columnsFilters["stats_cosmetic_rules"] = l_2.a_2("stats_cosmetic_rules", "INTEGER", true, 0,
            null, 1)
        _columnsFilters["stats_allow_rules"] = l_2.a_2("stats_allow_rules", "INTEGER", true, 0, null,
            1)
        _columnsFilters["stats_block_rules"] = l_2.a_2("stats_block_rules", "INTEGER", true, 0, null,
            1)
        _columnsFilters["stats_other_rules"] = l_2.a_2("stats_other_rules", "INTEGER", true, 0, null,
            1)
        val _foreignKeysFilters: MutableSet<Nothing> = mutableSetOf()
        val _indicesFilters: MutableSet<Nothing> = mutableSetOf()
        val _infoFilters: l_2 = l_2("filters", _columnsFilters, _foreignKeysFilters,
            _indicesFilters)
        val _existingFilters: l_2 = l_2.e.a(connection, "filters")
        if (!_infoFilters.equals(_existingFilters)) {
          return z_2.a_2(false,
              "filters(com.pelvitec.ixlavex.internal.database.entity.FilterMetadataEntity).\n Expected:\n" +
                  _infoFilters + "\n Found:\n" + _existingFilters)
        }
        val _columnsLocalFilters: MutableMap<String, l_2.a_2> = mutableMapOf()
        _columnsLocalFilters["id"] = l_2.a_2("id", "TEXT", true, 1, null, 1)
        _columnsLocalFilters["enabled"] = l_2.a_2("enabled", "INTEGER", true, 0, null, 1)
        _columnsLocalFilters["version"] = l_2.a_2("version", "TEXT", true, 0, null, 1)
        _columnsLocalFilters["last_downloaded"] = l_2.a_2("last_downloaded", "INTEGER", true, 0, null,
            1)
        _columnsLocalFilters["file_path"] = l_2.a_2("file_path", "TEXT", true, 0, null, 1)
        _columnsLocalFilters["download_status"] = l_2.a_2("download_status", "INTEGER", true, 0, null,
            1)
        // false here matches the missing NOT NULL on available_version at 96.
        _columnsLocalFilters["available_version"] = l_2.a_2("available_version", "TEXT", false, 0, null,
            1)
        val _foreignKeysLocalFilters: MutableSet<Nothing> = mutableSetOf()
        val _indicesLocalFilters: MutableSet<Nothing> = mutableSetOf()
        val _infoLocalFilters: l_2 = l_2("local_filters", _columnsLocalFilters,
            _foreignKeysLocalFilters, _indicesLocalFilters)
        val _existingLocalFilters: l_2 = l_2.e.a(connection,
            "local_filters")
        if (!_infoLocalFilters.equals(_existingLocalFilters)) {
          return z_2.a_2(false,
              "local_filters(com.pelvitec.ixlavex.internal.database.entity.LocalFilterEntity).\n Expected:\n" +
                  _infoLocalFilters + "\n Found:\n" + _existingLocalFilters)
        }
        val _columnsSyncMetadata: MutableMap<String, l_2.a_2> = mutableMapOf()
        _columnsSyncMetadata["component"] = l_2.a_2("component", "TEXT", true, 1, null, 1)
        // lastSuccessTime, lastAttemptTime, version and lastError are marked false because they
        // are nullable at 98. isSyncing and component are not.
        _columnsSyncMetadata["lastSuccessTime"] = l_2.a_2("lastSuccessTime", "INTEGER", false, 0,
            null, 1)
        _columnsSyncMetadata["lastAttemptTime"] = l_2.a_2("lastAttemptTime", "INTEGER", false, 0, null,
            1)
        _columnsSyncMetadata["version"] = l_2.a_2("version", "TEXT", false, 0, null, 1)
        _columnsSyncMetadata["isSyncing"] = l_2.a_2("isSyncing", "INTEGER", true, 0, null, 1)
        _columnsSyncMetadata["lastError"] = l_2.a_2("lastError", "TEXT", false, 0, null, 1)
        val _foreignKeysSyncMetadata: MutableSet<Nothing> = mutableSetOf()
        val _indicesSyncMetadata: MutableSet<Nothing> = mutableSetOf()
        val _infoSyncMetadata: l_2 = l_2("sync_metadata", _columnsSyncMetadata,
            _foreignKeysSyncMetadata, _indicesSyncMetadata)
        val _existingSyncMetadata: l_2 = l_2.e.a(connection,
            "sync_metadata")
        if (!_infoSyncMetadata.equals(_existingSyncMetadata)) {
          return z_2.a_2(false,
              "sync_metadata(com.pelvitec.ixlavex.internal.database.entity.SyncMetadataEntity).\n Expected:\n" +
                  _infoSyncMetadata + "\n Found:\n" + _existingSyncMetadata)
        }
        // Reached only when all four tables matched.
        return z_2.a_2(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun m(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The table names passed here are exactly the four created at 92-98. A table added there but
    // left out here would not be tracked. The maps are empty because no views or shadow tables are
    // declared.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "configurations", "filters",
      "local_filters", "sync_metadata")
  }

  protected override fun y(): Map<KClass<out Any>, List<KClass<out Any>>> {
    // Keys are DAO interface classes, one entry per DAO.
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(ConfigurationDao::class, ConfigurationDao_Impl.Companion.getRequiredConverters())
    _typeConvertersMap.put(FilterMetadataDao::class, FilterDaoImpl.Companion.getRequiredConverters())
    _typeConvertersMap.put(FilterDao::class, LocalFilterDaoImpl.Companion.getRequiredConverters())
    _typeConvertersMap.put(SyncMetadataDao::class, SyncMetadataDao_Impl.Companion.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun w(): Set<KClass<out AutoMigrationSpec>> {
    // Empty: no auto-migration specs are declared.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun j(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // Empty: no auto-migrations are declared.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun getFilterDao(): ConfigurationDao = filterDaoLazy.value

  public override fun getLocalFilterDao(): FilterMetadataDao = localFilterDaoLazy.value

  public override fun getConfigurationDao(): FilterDao = configurationDaoLazy.value

  public override fun getSyncMetadataDao(): SyncMetadataDao = syncMetadataDaoLazy.value
}
