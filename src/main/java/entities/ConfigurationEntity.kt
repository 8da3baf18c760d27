/*
 * Immutable configuration record with identity, version, update time, recommended and
 * default-enabled filter lists, update interval and compatibility notes.
 */
package entities

data class ConfigurationEntity(
    val id: String,
    val name: String,
    val description: String,
    val version: String,
    val lastUpdated: Long,
    val recommendedFilters: List<String>,
    val defaultEnabled: List<String>,
    val updateInterval: Int,
    val compatibilityNotes: String,
    val moreFiltersAvailable: Boolean
)
