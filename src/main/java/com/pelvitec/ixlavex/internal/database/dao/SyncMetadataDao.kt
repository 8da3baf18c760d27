/*
 * Keeps one sync status row per component in sync_metadata and moves it between states. Each mark
 * method reads the component's current row, changes only the fields for that state with copy, and
 * writes the result back through the REPLACE insert. When no row exists yet, it builds a full row
 * with null history instead. markSyncStarted sets isSyncing, and markSyncSuccess and
 * markSyncFailed clear it.
 */
package com.pelvitec.ixlavex.internal.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entities.SyncMetadataEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncMetadataDao {
    @Query("SELECT * FROM sync_metadata")
    fun observeSyncMetadata(): Flow<List<SyncMetadataEntity>>

    /**
     * LIMIT 1 with a single lookup returns the first matching row, or null when the component has
     * never been recorded.
     */
    @Query("SELECT * FROM sync_metadata WHERE component = :component LIMIT 1")
    suspend fun getSyncMetadata(component: String): SyncMetadataEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSyncMetadata(metadata: SyncMetadataEntity)

    /**
     * Keeps lastSuccessTime and version from an existing row while clearing any earlier error, so
     * a new attempt does not carry an old failure message.
     */
    suspend fun markSyncStarted(component: String, time: Long) {
        val current = getSyncMetadata(component)
        upsertSyncMetadata(
            current?.copy(lastAttemptTime = time, isSyncing = true, lastError = null)
                ?: SyncMetadataEntity(
                    component = component,
                    lastSuccessTime = null,
                    lastAttemptTime = time,
                    version = null,
                    isSyncing = true,
                    lastError = null
                )
        )
    }

    /**
     * lastAttemptTime is kept from the existing row. Only a first-ever record uses time for both
     * fields, so time 5000 gives lastAttemptTime 5000 and lastSuccessTime 5000.
     */
    suspend fun markSyncSuccess(component: String, time: Long, version: String) {
        val current = getSyncMetadata(component)
        upsertSyncMetadata(
            current?.copy(
                lastSuccessTime = time,
                version = version,
                isSyncing = false,
                lastError = null
            ) ?: SyncMetadataEntity(
                component = component,
                lastSuccessTime = time,
                lastAttemptTime = time,
                version = version,
                isSyncing = false,
                lastError = null
            )
        )
    }

    /**
     * An existing row keeps its attempt time, success time and version. Only a new row is stamped
     * with the current clock as its attempt time, with no success time or version.
     */
    suspend fun markSyncFailed(component: String, error: String) {
        val current = getSyncMetadata(component)
        upsertSyncMetadata(
            current?.copy(
                isSyncing = false,
                lastError = error
            ) ?: SyncMetadataEntity(
                component = component,
                lastSuccessTime = null,
                lastAttemptTime = System.currentTimeMillis(),
                version = null,
                isSyncing = false,
                lastError = error
            )
        )
    }
}
