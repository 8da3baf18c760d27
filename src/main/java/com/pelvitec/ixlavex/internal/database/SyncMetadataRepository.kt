/*
 * Records sync progress per component by forwarding to the sync metadata DAO, which reads the
 * current row and writes an updated one. markSyncStarted marks the component as syncing, and
 * markSyncSuccess or markSyncFailed clear that flag.
 */
package com.pelvitec.ixlavex.internal.database

import entities.SyncMetadataEntity
import kotlinx.coroutines.flow.Flow

class SyncMetadataRepository(database: FilterDatabase) {
    private val dao = database.syncMetadataDao()

    fun observeSyncMetadata(): Flow<List<SyncMetadataEntity>> {
        return dao.observeSyncMetadata()
    }

    /**
     * The default time is read afresh on each call.
     */
    suspend fun markSyncStarted(component: String, time: Long = System.currentTimeMillis()) {
        dao.markSyncStarted(component, time)
    }

    suspend fun markSyncSuccess(component: String, time: Long = System.currentTimeMillis(), newVersion: String) {
        dao.markSyncSuccess(component, time, newVersion)
    }

    /**
     * No time is passed here; the DAO stamps an attempt time only when the component has no row
     * yet.
     */
    suspend fun markSyncFailed(component: String, error: String) {
        dao.markSyncFailed(component, error)
    }
}
