/*
 * Per-component sync state in which timestamps, version and lastError are nullable.
 */
package entities

data class SyncMetadataEntity(
    val component: String,
    val lastSuccessTime: Long?,
    val lastAttemptTime: Long?,
    val version: String?,
    val isSyncing: Boolean,
    val lastError: String?
)
