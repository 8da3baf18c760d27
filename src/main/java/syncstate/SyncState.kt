package syncstate

import com.pelvitec.ixlavex.models.SyncComponent
import com.pelvitec.ixlavex.models.SyncStatus

/** The sync state of each component, as SyncStateMapFlow derives it from sync_metadata. */
data class SyncState(
    val components: Map<SyncComponent, ComponentSyncState>,
    val isAnyComponentSyncing: Boolean,
    val lastAttemptTime: Long?,
)

data class ComponentSyncState(
    val component: SyncComponent,
    val status: SyncStatus,
    val lastSuccessTime: Long?,
    val lastAttemptTime: Long?,
    val lastError: String?,
)
