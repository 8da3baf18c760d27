/*
 * Immutable record of a filter's local copy, where availableVersion may be null.
 */
package entities

data class LocalFilterEntity(
    val id: String,
    val enabled: Boolean,
    val version: String,
    val lastDownloaded: Long,
    val filePath: String,
    val downloadStatus: Int,
    val availableVersion: String?
)
