/*
 * Converts each emitted list of sync metadata entities into one SyncState snapshot: a
 * per-component state map, an any-syncing flag and the latest attempt time.
 */
package com.pelvitec.ixlavex.internal.repository

import com.pelvitec.ixlavex.models.SyncComponent
import com.pelvitec.ixlavex.models.SyncStatus
import entities.SyncMetadataEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import syncstate.ComponentSyncState
import syncstate.SyncState

internal class SyncStateMapFlow(
    private val source: Flow<List<SyncMetadataEntity>>,
) : Flow<SyncState> {
    override suspend fun collect(collector: FlowCollector<SyncState>) {
        source.collect { list ->
            val componentsMap = list.associate { entity ->
                val component = enumValueOf<SyncComponent>(entity.component)
                // The first match wins, so a syncing entity with an error reports SYNCING, and an
                // error outranks a recorded success.
                val status = when {
                    entity.isSyncing -> SyncStatus.SYNCING
                    entity.lastError != null -> SyncStatus.FAILED
                    entity.lastSuccessTime != null -> SyncStatus.SUCCESS
                    else -> SyncStatus.IDLE
                }
                // If two entities share a component, associate keeps the later one.
                component to ComponentSyncState(
                    component = component,
                    status = status,
                    lastSuccessTime = entity.lastSuccessTime,
                    lastAttemptTime = entity.lastAttemptTime,
                    lastError = entity.lastError,
                )
            }
            // The latest attempt time is null for an empty list or when no entity has an attempt
            // time.
            collector.emit(
                SyncState(
                    components = componentsMap,
                    isAnyComponentSyncing = list.any { it.isSyncing },
                    lastAttemptTime = list.mapNotNull { it.lastAttemptTime }.maxOrNull(),
                )
            )
        }
    }
}
