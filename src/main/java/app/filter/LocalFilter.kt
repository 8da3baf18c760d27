package app.filter

import com.pelvitec.ixlavex.internal.repository.models.FilterDownloadStatus

/**
 * Represents a filter that has been downloaded locally
 */
data class LocalFilter(
    val id: String,
    val version: String,
    val enabled: Boolean,
    val lastDownloaded: Long,
    val filePath: String,
    val downloadStatus: FilterDownloadStatus,
    val availableVersion: String? = null // Available version, or null if not known
)
