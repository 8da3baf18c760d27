/*
 * Reads and writes rows of the local_filters table. Writes are delegated to a
 * LocalFilterInsertAdapter created in init, which upserts a whole row; reads come as a one-shot
 * lookup by id, a one-shot full list, and a Flow of the full list that re-queries when the table
 * changes. All three read paths map columns the same way: enabled from a nonzero integer, download
 * status narrowed to Int, and available_version kept nullable by checking for SQL NULL before
 * reading text. No type converters are needed, which getRequiredConverters reports with an empty
 * list.
 */
package com.pelvitec.ixlavex.internal.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import entities.LocalFilterEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LocalFilterDaoImpl(
  database: RoomDatabase,
) : FilterDao {
  private val database: RoomDatabase

  /**
   * Built once per DAO in init and reused for every upsert.
   */
  private val __insertAdapterOfLocalFilterEntity: EntityInsertAdapter<LocalFilterEntity>

  init {
    this.database = database
    this.__insertAdapterOfLocalFilterEntity = LocalFilterInsertAdapter()
  }

  /**
   * Emits the full table when collected and again after each change Room reports for
   * local_filters; unlike getAllLocalFilters it keeps emitting until the collector stops.
   */
  public override fun observeLocalFilters(): Flow<List<LocalFilterEntity>> {
    val _sql: String = "SELECT * FROM local_filters"
    return createFlow(database, false, arrayOf("local_filters"), { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfLastDownloaded: Int = getColumnIndexOrThrow(_stmt, "last_downloaded")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
        val _columnIndexOfDownloadStatus: Int = getColumnIndexOrThrow(_stmt, "download_status")
        val _columnIndexOfAvailableVersion: Int = getColumnIndexOrThrow(_stmt, "available_version")
        val _result: MutableList<LocalFilterEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LocalFilterEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          // Any nonzero integer reads as true, matching the 1 or 0 the insert adapter writes.
          _tmpEnabled = _tmp != 0
          val _tmpVersion: String
          _tmpVersion = _stmt.getText(_columnIndexOfVersion)
          val _tmpLastDownloaded: Long
          _tmpLastDownloaded = _stmt.getLong(_columnIndexOfLastDownloaded)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpDownloadStatus: Int
          // Status is narrowed with toInt, so a stored value outside Int range keeps only its low
          // 32 bits.
          _tmpDownloadStatus = _stmt.getLong(_columnIndexOfDownloadStatus).toInt()
          val _tmpAvailableVersion: String?
          if (_stmt.isNull(_columnIndexOfAvailableVersion)) {
            _tmpAvailableVersion = null
          } else {
            _tmpAvailableVersion = _stmt.getText(_columnIndexOfAvailableVersion)
          }
          // Constructor arguments are positional and must follow LocalFilterEntity's parameter
          // order.
          _item = LocalFilterEntity(_tmpId,_tmpEnabled,_tmpVersion,_tmpLastDownloaded,_tmpFilePath,_tmpDownloadStatus,_tmpAvailableVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Read-only work with no transaction; only the first matching row is mapped, and an unknown id
   * returns null.
   */
  public override suspend fun getLocalFilter(id: String): LocalFilterEntity? = performSuspending(database, true, false, { _connection ->
    val _sql: String = "SELECT * FROM local_filters WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The id fills the single placeholder at index 1.
      _stmt.bindText(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
      val _columnIndexOfLastDownloaded: Int = getColumnIndexOrThrow(_stmt, "last_downloaded")
      val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
      val _columnIndexOfDownloadStatus: Int = getColumnIndexOrThrow(_stmt, "download_status")
      val _columnIndexOfAvailableVersion: Int = getColumnIndexOrThrow(_stmt, "available_version")
      val _result: LocalFilterEntity?
      if (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        val _tmpVersion: String
        _tmpVersion = _stmt.getText(_columnIndexOfVersion)
        val _tmpLastDownloaded: Long
        _tmpLastDownloaded = _stmt.getLong(_columnIndexOfLastDownloaded)
        val _tmpFilePath: String
        _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
        val _tmpDownloadStatus: Int
        _tmpDownloadStatus = _stmt.getLong(_columnIndexOfDownloadStatus).toInt()
        val _tmpAvailableVersion: String?
        if (_stmt.isNull(_columnIndexOfAvailableVersion)) {
          _tmpAvailableVersion = null
        } else {
          _tmpAvailableVersion = _stmt.getText(_columnIndexOfAvailableVersion)
        }
        _result = LocalFilterEntity(_tmpId,_tmpEnabled,_tmpVersion,_tmpLastDownloaded,_tmpFilePath,_tmpDownloadStatus,_tmpAvailableVersion)
      } else {
        _result = null
      }
      _result
    } finally {
      // Closed in finally so the statement is released even when mapping throws.
      _stmt.close()
    }
  })

  /**
   * Runs in a writable transaction; a row whose insert collides on a uniqueness constraint is
   * replaced whole by the adapter's INSERT OR REPLACE.
   */
  public override suspend fun upsertLocalFilter(filter: LocalFilterEntity) {
    performSuspending(database, false, true, { _connection ->
      __insertAdapterOfLocalFilterEntity.insert(_connection, filter)
    })
  }

  /**
   * Same query and mapping as observeLocalFilters, but returns one snapshot and finishes; no rows
   * gives an empty list.
   */
  public override suspend fun getAllLocalFilters(): List<LocalFilterEntity> = performSuspending(database, true, false, { _connection ->
    val _sql: String = "SELECT * FROM local_filters"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
      val _columnIndexOfLastDownloaded: Int = getColumnIndexOrThrow(_stmt, "last_downloaded")
      val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "file_path")
      val _columnIndexOfDownloadStatus: Int = getColumnIndexOrThrow(_stmt, "download_status")
      val _columnIndexOfAvailableVersion: Int = getColumnIndexOrThrow(_stmt, "available_version")
      val _result: MutableList<LocalFilterEntity> = mutableListOf()
      // Row order follows SQLite's scan, since the query has no ORDER BY.
      while (_stmt.step()) {
        val _item: LocalFilterEntity
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        val _tmpVersion: String
        _tmpVersion = _stmt.getText(_columnIndexOfVersion)
        val _tmpLastDownloaded: Long
        _tmpLastDownloaded = _stmt.getLong(_columnIndexOfLastDownloaded)
        val _tmpFilePath: String
        _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
        val _tmpDownloadStatus: Int
        _tmpDownloadStatus = _stmt.getLong(_columnIndexOfDownloadStatus).toInt()
        val _tmpAvailableVersion: String?
        if (_stmt.isNull(_columnIndexOfAvailableVersion)) {
          _tmpAvailableVersion = null
        } else {
          _tmpAvailableVersion = _stmt.getText(_columnIndexOfAvailableVersion)
        }
        _item = LocalFilterEntity(_tmpId,_tmpEnabled,_tmpVersion,_tmpLastDownloaded,_tmpFilePath,_tmpDownloadStatus,_tmpAvailableVersion)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  public companion object {
    // Empty because every column here maps straight to a built-in SQLite type.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
