/*
 * Reads and writes filter metadata rows in the `filters` table through a Room database. Writes go
 * through one insert adapter that flattens each entity into twenty bound parameters, turning the
 * tag list into text with a lazily fetched FilterConverters and the nested RuleInfo into six stats
 * columns. Reads prepare a SELECT, look up each column index by name, then rebuild entities in the
 * reverse direction, so column names and the converter must match on both sides. One-shot lookups
 * run as suspending read-only work, while observeFilters returns a Flow that re-runs its query
 * when the table changes.
 */
package com.pelvitec.ixlavex.internal.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import converters.FilterConverters
import entities.FilterMetadataEntity
import filter.RuleInfo
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class FilterDaoImpl(
  database: RoomDatabase,
) : FilterMetadataDao {
  private val database: RoomDatabase

  /**
   * Resolved on first use, not at construction, from the converters registered on the database;
   * checkNotNull throws IllegalStateException when no FilterConverters is registered, so the
   * failure shows up on the first row bound or read rather than when the DAO is created.
   */
  private val filterConvertersLazy: Lazy<FilterConverters> = lazy {
    checkNotNull(database.getTypeConverter(FilterConverters::class))
  }

  /**
   * Placeholder order in the query fixes the parameter indices used by bind: index n binds the nth
   * listed column, so adding a column means changing the column list, the placeholder count and
   * every later index together.
   */
  private val __insertAdapterOfFilterMetadataEntity: EntityInsertAdapter<FilterMetadataEntity> =
      object : EntityInsertAdapter<FilterMetadataEntity>() {
        // OR REPLACE makes this an upsert: when the new row collides with an existing one on a
        // uniqueness constraint, SQLite deletes the old row and inserts this one, so every column
        // is overwritten rather than merged.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `filters` (`id`,`name`,`description`,`category`,`format`,`version`,`last_updated`,`size`,`download_url`,`maintainer`,`license`,`tags`,`recommended`,`homepage`,`stats_total_rules`,`stats_network_rules`,`stats_cosmetic_rules`,`stats_allow_rules`,`stats_block_rules`,`stats_other_rules`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: FilterMetadataEntity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.name)
          statement.bindText(3, entity.description)
          statement.bindText(4, entity.category)
          statement.bindText(5, entity.format)
          statement.bindText(6, entity.version)
          statement.bindLong(7, entity.lastUpdated)
          // Size is an Int widened to Long for binding; reads narrow it back with toInt.
          statement.bindLong(8, entity.size.toLong())
          statement.bindText(9, entity.downloadUrl)
          statement.bindText(10, entity.maintainer)
          statement.bindText(11, entity.license)
          // Tags are stored as one text value; deserializeTags on the read paths must accept
          // whatever serializeTags writes here.
          statement.bindText(12, getFilterConverters().serializeTags(entity.tags))
          // SQLite has no boolean type, so the flag is stored as 1 or 0; reads treat any nonzero
          // value as true.
          val _tmp: Int = if (entity.recommended) 1 else 0
          statement.bindLong(13, _tmp.toLong())
          statement.bindText(14, entity.homepage)
          // The nested stats object has no column of its own; its six counts are spread over the
          // stats_ prefixed columns.
          val _stats: RuleInfo = entity.stats
          statement.bindLong(15, _stats.totalRules.toLong())
          statement.bindLong(16, _stats.networkRules.toLong())
          statement.bindLong(17, _stats.cosmeticRules.toLong())
          statement.bindLong(18, _stats.allowRules.toLong())
          statement.bindLong(19, _stats.blockRules.toLong())
          statement.bindLong(20, _stats.otherRules.toLong())
        }
      }

  init {
    this.database = database
  }

  /**
   * Every bind and read goes through here, so the converter lookup happens once and the insert and
   * query paths share the same instance.
   */
  private fun getFilterConverters(): FilterConverters = filterConvertersLazy.value

  /**
   * Runs as read-only work outside a transaction. Only the first row from step() is mapped, and no
   * matching id yields null. Column indices are looked up by name, so a column missing from the
   * result throws before any row is read.
   */
  override suspend fun getFilter(id: String): FilterMetadataEntity? = performSuspending(database, true, false, { _connection ->
    val _sql: String = "SELECT * FROM filters WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
      val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
      val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
      val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "last_updated")
      val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
      val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "download_url")
      val _columnIndexOfMaintainer: Int = getColumnIndexOrThrow(_stmt, "maintainer")
      val _columnIndexOfLicense: Int = getColumnIndexOrThrow(_stmt, "license")
      val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
      val _columnIndexOfRecommended: Int = getColumnIndexOrThrow(_stmt, "recommended")
      val _columnIndexOfHomepage: Int = getColumnIndexOrThrow(_stmt, "homepage")
      val _columnIndexOfStatsTotalRules: Int = getColumnIndexOrThrow(_stmt, "stats_total_rules")
      val _columnIndexOfStatsNetworkRules: Int = getColumnIndexOrThrow(_stmt, "stats_network_rules")
      val _columnIndexOfStatsCosmeticRules: Int = getColumnIndexOrThrow(_stmt, "stats_cosmetic_rules")
      val _columnIndexOfStatsAllowRules: Int = getColumnIndexOrThrow(_stmt, "stats_allow_rules")
      val _columnIndexOfStatsBlockRules: Int = getColumnIndexOrThrow(_stmt, "stats_block_rules")
      val _columnIndexOfStatsOtherRules: Int = getColumnIndexOrThrow(_stmt, "stats_other_rules")
      val _result: FilterMetadataEntity?
      if (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpDescription: String
        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        val _tmpCategory: String
        _tmpCategory = _stmt.getText(_columnIndexOfCategory)
        val _tmpFormat: String
        _tmpFormat = _stmt.getText(_columnIndexOfFormat)
        val _tmpVersion: String
        _tmpVersion = _stmt.getText(_columnIndexOfVersion)
        val _tmpLastUpdated: Long
        _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
        val _tmpSize: Int
        // Narrowing keeps only the low 32 bits: a stored 4294967297 reads back as 1.
        _tmpSize = _stmt.getLong(_columnIndexOfSize).toInt()
        val _tmpDownloadUrl: String
        _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
        val _tmpMaintainer: String
        _tmpMaintainer = _stmt.getText(_columnIndexOfMaintainer)
        val _tmpLicense: String
        _tmpLicense = _stmt.getText(_columnIndexOfLicense)
        val _tmpTags: List<String>
        // Tag text goes back through the same converter instance used for writing.
        _tmpTags = getFilterConverters().deserializeTags(_stmt.getText(_columnIndexOfTags))
        val _tmpRecommended: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfRecommended).toInt()
        _tmpRecommended = _tmp != 0
        val _tmpHomepage: String
        _tmpHomepage = _stmt.getText(_columnIndexOfHomepage)
        val _tmpStats: RuleInfo
        val _tmpTotalRules: Int
        _tmpTotalRules = _stmt.getLong(_columnIndexOfStatsTotalRules).toInt()
        val _tmpNetworkRules: Int
        _tmpNetworkRules = _stmt.getLong(_columnIndexOfStatsNetworkRules).toInt()
        val _tmpCosmeticRules: Int
        _tmpCosmeticRules = _stmt.getLong(_columnIndexOfStatsCosmeticRules).toInt()
        val _tmpAllowRules: Int
        _tmpAllowRules = _stmt.getLong(_columnIndexOfStatsAllowRules).toInt()
        val _tmpBlockRules: Int
        _tmpBlockRules = _stmt.getLong(_columnIndexOfStatsBlockRules).toInt()
        val _tmpOtherRules: Int
        _tmpOtherRules = _stmt.getLong(_columnIndexOfStatsOtherRules).toInt()
        // Argument order must match RuleInfo's constructor, the same order bound to indices 15
        // to 20.
        _tmpStats = RuleInfo(_tmpTotalRules,_tmpNetworkRules,_tmpCosmeticRules,_tmpAllowRules,_tmpBlockRules,_tmpOtherRules)
        // Positional arguments must follow FilterMetadataEntity's constructor order; tags and
        // recommended come from the converted values above, not raw column reads.
        _result = FilterMetadataEntity(_tmpId,_tmpName,_tmpDescription,_tmpCategory,_tmpFormat,_tmpVersion,_tmpLastUpdated,_tmpSize,_tmpDownloadUrl,_tmpMaintainer,_tmpLicense,_tmpTags,_tmpRecommended,_tmpHomepage,_tmpStats)
      } else {
        _result = null
      }
      // The block's last expression is what performSuspending returns to the caller.
      _result
    } finally {
      // Closing in finally releases the prepared statement even when a column lookup or conversion
      // throws.
      _stmt.close()
    }
  })

  /**
   * Runs as a writable transaction; the adapter prepares its INSERT OR REPLACE, binds the entity
   * and executes it.
   */
  override suspend fun upsertFilter(filter: FilterMetadataEntity) {
    performSuspending(database, false, true, { _connection ->
      __insertAdapterOfFilterMetadataEntity.insert(_connection, filter)
    })
  }

  /**
   * The returned Flow runs the query when collected and again whenever Room reports a change to
   * the filters table, emitting a fresh list each time; an empty table emits an empty list.
   */
  override fun observeFilters(): Flow<List<FilterMetadataEntity>> {
    val _sql: String = "SELECT * FROM filters"
    return createFlow(database, false, arrayOf("filters"), { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "last_updated")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "download_url")
        val _columnIndexOfMaintainer: Int = getColumnIndexOrThrow(_stmt, "maintainer")
        val _columnIndexOfLicense: Int = getColumnIndexOrThrow(_stmt, "license")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfRecommended: Int = getColumnIndexOrThrow(_stmt, "recommended")
        val _columnIndexOfHomepage: Int = getColumnIndexOrThrow(_stmt, "homepage")
        val _columnIndexOfStatsTotalRules: Int = getColumnIndexOrThrow(_stmt, "stats_total_rules")
        val _columnIndexOfStatsNetworkRules: Int = getColumnIndexOrThrow(_stmt, "stats_network_rules")
        val _columnIndexOfStatsCosmeticRules: Int = getColumnIndexOrThrow(_stmt, "stats_cosmetic_rules")
        val _columnIndexOfStatsAllowRules: Int = getColumnIndexOrThrow(_stmt, "stats_allow_rules")
        val _columnIndexOfStatsBlockRules: Int = getColumnIndexOrThrow(_stmt, "stats_block_rules")
        val _columnIndexOfStatsOtherRules: Int = getColumnIndexOrThrow(_stmt, "stats_other_rules")
        // Rows are appended in the order SQLite returns them; the query has no ORDER BY, so that
        // order is not specified.
        val _result: MutableList<FilterMetadataEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FilterMetadataEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpVersion: String
          _tmpVersion = _stmt.getText(_columnIndexOfVersion)
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          val _tmpSize: Int
          _tmpSize = _stmt.getLong(_columnIndexOfSize).toInt()
          val _tmpDownloadUrl: String
          _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          val _tmpMaintainer: String
          _tmpMaintainer = _stmt.getText(_columnIndexOfMaintainer)
          val _tmpLicense: String
          _tmpLicense = _stmt.getText(_columnIndexOfLicense)
          val _tmpTags: List<String>
          _tmpTags = getFilterConverters().deserializeTags(_stmt.getText(_columnIndexOfTags))
          val _tmpRecommended: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRecommended).toInt()
          _tmpRecommended = _tmp != 0
          val _tmpHomepage: String
          _tmpHomepage = _stmt.getText(_columnIndexOfHomepage)
          val _tmpStats: RuleInfo
          val _tmpTotalRules: Int
          _tmpTotalRules = _stmt.getLong(_columnIndexOfStatsTotalRules).toInt()
          val _tmpNetworkRules: Int
          _tmpNetworkRules = _stmt.getLong(_columnIndexOfStatsNetworkRules).toInt()
          val _tmpCosmeticRules: Int
          _tmpCosmeticRules = _stmt.getLong(_columnIndexOfStatsCosmeticRules).toInt()
          val _tmpAllowRules: Int
          _tmpAllowRules = _stmt.getLong(_columnIndexOfStatsAllowRules).toInt()
          val _tmpBlockRules: Int
          _tmpBlockRules = _stmt.getLong(_columnIndexOfStatsBlockRules).toInt()
          val _tmpOtherRules: Int
          _tmpOtherRules = _stmt.getLong(_columnIndexOfStatsOtherRules).toInt()
          _tmpStats = RuleInfo(_tmpTotalRules,_tmpNetworkRules,_tmpCosmeticRules,_tmpAllowRules,_tmpBlockRules,_tmpOtherRules)
          _item = FilterMetadataEntity(_tmpId,_tmpName,_tmpDescription,_tmpCategory,_tmpFormat,_tmpVersion,_tmpLastUpdated,_tmpSize,_tmpDownloadUrl,_tmpMaintainer,_tmpLicense,_tmpTags,_tmpRecommended,_tmpHomepage,_tmpStats)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  public companion object {
    /**
     * Lists the converter classes this DAO expects the database to supply, matching the lookup in
     * filterConvertersLazy.
     */
    public fun getRequiredConverters(): List<KClass<*>> = listOf(FilterConverters::class)
  }
}
