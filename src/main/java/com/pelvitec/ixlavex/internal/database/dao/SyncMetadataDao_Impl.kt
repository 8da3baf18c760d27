/*
 * Implements sync_metadata access on a RoomDatabase. The Flow and the single lookup both turn rows
 * into SyncMetadataEntity values through readRows, and the upsert hands the entity to the insert
 * adapter. Reads run read-only without a transaction; the write runs writable inside one.
 */
package com.pelvitec.ixlavex.internal.database.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import entities.SyncMetadataEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Room data-access class for the `sync_metadata` table. Writes go through
 * SyncMetadataInsertAdapter; the mark* operations come from the SyncMetadataDao interface.
 */
public class SyncMetadataDao_Impl(
  private val database: RoomDatabase,
) : SyncMetadataDao {
  /**
   * One adapter is created per DAO and reused for every upsert.
   */
  private val __insertAdapterOfSyncMetadataEntity = SyncMetadataInsertAdapter()

  /**
   * createFlow watches the sync_metadata table and re-queries on each change; false means the
   * query runs outside a transaction.
   */
  public override fun observeSyncMetadata(): Flow<List<SyncMetadataEntity>> =
    createFlow(database, false, arrayOf("sync_metadata")) { _connection ->
      _connection.prepare("SELECT * FROM sync_metadata").use { readRows(it) }
    }

  /**
   * Read-only, no transaction; use closes the prepared statement even if reading throws.
   */
  public override suspend fun getSyncMetadata(component: String): SyncMetadataEntity? =
    performSuspending(database, true, false) { _connection ->
      _connection.prepare("SELECT * FROM sync_metadata WHERE component = ? LIMIT 1").use { _stmt ->
        _stmt.bindText(1, component)
        // LIMIT 1 yields at most one row; an unknown component gives an empty list, hence null.
        readRows(_stmt).firstOrNull()
      }
    }

  public override suspend fun upsertSyncMetadata(metadata: SyncMetadataEntity) {
    // Writable and inside a transaction, so a throwing insert is not committed.
    performSuspending(database, false, true) { _connection ->
      __insertAdapterOfSyncMetadataEntity.insert(_connection, metadata)
    }
  }

  /**
   * Column indexes are resolved by name once before stepping, so SELECT * works whatever the
   * column order; a missing column throws.
   */
  private fun readRows(_stmt: SQLiteStatement): List<SyncMetadataEntity> {
    val _columnIndexOfComponent: Int = getColumnIndexOrThrow(_stmt, "component")
    val _columnIndexOfLastSuccessTime: Int = getColumnIndexOrThrow(_stmt, "lastSuccessTime")
    val _columnIndexOfLastAttemptTime: Int = getColumnIndexOrThrow(_stmt, "lastAttemptTime")
    val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
    val _columnIndexOfIsSyncing: Int = getColumnIndexOrThrow(_stmt, "isSyncing")
    val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
    val _result: MutableList<SyncMetadataEntity> = mutableListOf()
    while (_stmt.step()) {
      // Nullable columns are checked with isNull before reading; isSyncing is stored as an integer
      // where any nonzero value reads as true, e.g. 1 gives true and 0 gives false.
      _result.add(
        SyncMetadataEntity(
          component = _stmt.getText(_columnIndexOfComponent),
          lastSuccessTime = if (_stmt.isNull(_columnIndexOfLastSuccessTime)) null else _stmt.getLong(_columnIndexOfLastSuccessTime),
          lastAttemptTime = if (_stmt.isNull(_columnIndexOfLastAttemptTime)) null else _stmt.getLong(_columnIndexOfLastAttemptTime),
          version = if (_stmt.isNull(_columnIndexOfVersion)) null else _stmt.getText(_columnIndexOfVersion),
          isSyncing = _stmt.getLong(_columnIndexOfIsSyncing).toInt() != 0,
          lastError = if (_stmt.isNull(_columnIndexOfLastError)) null else _stmt.getText(_columnIndexOfLastError),
        )
      )
    }
    return _result
  }

  public companion object {
    /**
     * No column needs a type converter, so the list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
