/*
 * Reads and writes ConfigurationEntity rows in the configurations table through Room's connection
 * API. A save binds the entity's ten fields into an INSERT OR REPLACE, turning the two string
 * lists into text with ListConverter and the boolean into 1 or 0. Both lookups run the same
 * single-row SELECT by id and rebuild the entity in reverse. getConfigurationById runs once and
 * returns, while observeConfigurationById wraps the query in a Flow that re-runs when the
 * configurations table changes. The converter is fetched lazily from the database, so it must be
 * registered there before the first save or read.
 */
package com.pelvitec.ixlavex.internal.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import converters.ListConverter
import entities.ConfigurationEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

class ConfigurationDao_Impl(
    private val __db: RoomDatabase,
) : ConfigurationDao {
    /**
     * The column order in the query fixes bind positions 1 to 10 below, so adding a column means
     * changing both together. OR REPLACE makes a save with an existing id overwrite that row
     * instead of failing.
     */
    private val __insertAdapterOfConfigurationEntity: EntityInsertAdapter<ConfigurationEntity> = object : EntityInsertAdapter<ConfigurationEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `configurations` (`id`,`name`,`description`,`version`,`lastUpdated`,`recommendedFilters`,`defaultEnabled`,`updateInterval`,`compatibilityNotes`,`moreFiltersAvailable`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ConfigurationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.version)
        statement.bindLong(5, entity.lastUpdated)
        // Lists are stored as the text ListConverter.fromList produces and are read back with its
        // toList, so both directions must agree on the format.
        statement.bindText(6, __listConverter.fromList(entity.recommendedFilters))
        statement.bindText(7, __listConverter.fromList(entity.defaultEnabled))
        // updateInterval is an Int widened to Long for binding, and reads narrow it back with
        // toInt.
        statement.bindLong(8, entity.updateInterval.toLong())
        statement.bindText(9, entity.compatibilityNotes)
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        val _tmp: Int = if (entity.moreFiltersAvailable) 1 else 0
        statement.bindLong(10, _tmp.toLong())
      }
    }

    /**
     * The converter is fetched on first use rather than at construction. If the database has no
     * ListConverter registered, the first save or read throws IllegalStateException.
     */
    private val __listConverter: ListConverter by lazy {
      __db.getTypeConverter(ListConverter::class) ?: error("Required value was null.")
    }

    /**
     * Called with read-only false and in-transaction true, so the insert runs inside a write
     * transaction on a connection taken from the database.
     */
    public override suspend fun insertConfiguration(entity: ConfigurationEntity): Unit = performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfConfigurationEntity.insert(_connection, entity)
    }

    public override fun observeConfigurationById(id: String): Flow<ConfigurationEntity?> {
        val _sql: String = "SELECT * FROM configurations WHERE id = ? LIMIT 1"
        // The block is registered against the configurations table, so any write to that table
        // makes the flow run the query again and emit the fresh result, including null once the
        // row is gone.
        return createFlow(__db, false, arrayOf("configurations")) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(_sql)
          try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, id)
            // Columns are located by name, so the order in which SELECT * returns them does not
            // matter. A missing column throws instead of reading the wrong one.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
            val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
            val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
            val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
            val _columnIndexOfRecommendedFilters: Int = getColumnIndexOrThrow(_stmt, "recommendedFilters")
            val _columnIndexOfDefaultEnabled: Int = getColumnIndexOrThrow(_stmt, "defaultEnabled")
            val _columnIndexOfUpdateInterval: Int = getColumnIndexOrThrow(_stmt, "updateInterval")
            val _columnIndexOfCompatibilityNotes: Int = getColumnIndexOrThrow(_stmt, "compatibilityNotes")
            val _columnIndexOfMoreFiltersAvailable: Int = getColumnIndexOrThrow(_stmt, "moreFiltersAvailable")
            val _result: ConfigurationEntity?
            if (_stmt.step()) {
              val _tmpId: String
              _tmpId = _stmt.getText(_columnIndexOfId)
              val _tmpName: String
              _tmpName = _stmt.getText(_columnIndexOfName)
              val _tmpDescription: String
              _tmpDescription = _stmt.getText(_columnIndexOfDescription)
              val _tmpVersion: String
              _tmpVersion = _stmt.getText(_columnIndexOfVersion)
              val _tmpLastUpdated: Long
              _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
              val _tmpRecommendedFilters: List<String>
              val _tmp: String
              _tmp = _stmt.getText(_columnIndexOfRecommendedFilters)
              _tmpRecommendedFilters = __listConverter.toList(_tmp)
              val _tmpDefaultEnabled: List<String>
              val _tmp_1: String
              _tmp_1 = _stmt.getText(_columnIndexOfDefaultEnabled)
              _tmpDefaultEnabled = __listConverter.toList(_tmp_1)
              val _tmpUpdateInterval: Int
              // The value is stored as a 64-bit integer and toInt keeps only the low 32 bits, so
              // values written by the insert above come back unchanged.
              _tmpUpdateInterval = _stmt.getLong(_columnIndexOfUpdateInterval).toInt()
              val _tmpCompatibilityNotes: String
              _tmpCompatibilityNotes = _stmt.getText(_columnIndexOfCompatibilityNotes)
              val _tmpMoreFiltersAvailable: Boolean
              val _tmp_2: Int
              _tmp_2 = _stmt.getLong(_columnIndexOfMoreFiltersAvailable).toInt()
              // Any nonzero value reads as true, so 1 gives true and 0 gives false.
              _tmpMoreFiltersAvailable = _tmp_2 != 0
              _result = ConfigurationEntity(
                  id = _tmpId,
                  name = _tmpName,
                  description = _tmpDescription,
                  version = _tmpVersion,
                  lastUpdated = _tmpLastUpdated,
                  recommendedFilters = _tmpRecommendedFilters,
                  defaultEnabled = _tmpDefaultEnabled,
                  updateInterval = _tmpUpdateInterval,
                  compatibilityNotes = _tmpCompatibilityNotes,
                  moreFiltersAvailable = _tmpMoreFiltersAvailable,
              )
            } else {
              _result = null
            }
            return@createFlow _result
          } finally {
            // Closing in finally frees the prepared statement even when a column lookup or a list
            // conversion throws.
            _stmt.close()
          }
        }
    }

    public override suspend fun getConfigurationById(id: String): ConfigurationEntity? {
        val _sql: String = "SELECT * FROM configurations WHERE id = ? LIMIT 1"
        // The query runs read-only and outside a transaction, and returns null when no row
        // matches. It maps the row exactly as observeConfigurationById does, so any change to the
        // columns must be made in both places.
        return performSuspending(__db, true, false) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(_sql)
          try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, id)
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
            val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
            val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
            val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
            val _columnIndexOfRecommendedFilters: Int = getColumnIndexOrThrow(_stmt, "recommendedFilters")
            val _columnIndexOfDefaultEnabled: Int = getColumnIndexOrThrow(_stmt, "defaultEnabled")
            val _columnIndexOfUpdateInterval: Int = getColumnIndexOrThrow(_stmt, "updateInterval")
            val _columnIndexOfCompatibilityNotes: Int = getColumnIndexOrThrow(_stmt, "compatibilityNotes")
            val _columnIndexOfMoreFiltersAvailable: Int = getColumnIndexOrThrow(_stmt, "moreFiltersAvailable")
            val _result: ConfigurationEntity?
            if (_stmt.step()) {
              val _tmpId: String
              _tmpId = _stmt.getText(_columnIndexOfId)
              val _tmpName: String
              _tmpName = _stmt.getText(_columnIndexOfName)
              val _tmpDescription: String
              _tmpDescription = _stmt.getText(_columnIndexOfDescription)
              val _tmpVersion: String
              _tmpVersion = _stmt.getText(_columnIndexOfVersion)
              val _tmpLastUpdated: Long
              _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
              val _tmpRecommendedFilters: List<String>
              val _tmp: String
              _tmp = _stmt.getText(_columnIndexOfRecommendedFilters)
              _tmpRecommendedFilters = __listConverter.toList(_tmp)
              val _tmpDefaultEnabled: List<String>
              val _tmp_1: String
              _tmp_1 = _stmt.getText(_columnIndexOfDefaultEnabled)
              _tmpDefaultEnabled = __listConverter.toList(_tmp_1)
              val _tmpUpdateInterval: Int
              _tmpUpdateInterval = _stmt.getLong(_columnIndexOfUpdateInterval).toInt()
              val _tmpCompatibilityNotes: String
              _tmpCompatibilityNotes = _stmt.getText(_columnIndexOfCompatibilityNotes)
              val _tmpMoreFiltersAvailable: Boolean
              val _tmp_2: Int
              _tmp_2 = _stmt.getLong(_columnIndexOfMoreFiltersAvailable).toInt()
              _tmpMoreFiltersAvailable = _tmp_2 != 0
              _result = ConfigurationEntity(
                  id = _tmpId,
                  name = _tmpName,
                  description = _tmpDescription,
                  version = _tmpVersion,
                  lastUpdated = _tmpLastUpdated,
                  recommendedFilters = _tmpRecommendedFilters,
                  defaultEnabled = _tmpDefaultEnabled,
                  updateInterval = _tmpUpdateInterval,
                  compatibilityNotes = _tmpCompatibilityNotes,
                  moreFiltersAvailable = _tmpMoreFiltersAvailable,
              )
            } else {
              _result = null
            }
            return@performSuspending _result
          } finally {
            _stmt.close()
          }
        }
    }

    public companion object {
        /**
         * Lists the type converters this DAO looks up from the database, which here is only the
         * ListConverter used by __listConverter.
         */
        public fun getRequiredConverters(): List<KClass<*>> = listOf(ListConverter::class)
    }
}
