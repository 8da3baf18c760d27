/*
 * Immutable metadata describing one filter, such as category, format, version, size, download URL,
 * maintainer, licence and tags, with its statistics carried as a RuleInfo.
 */
package entities

import filter.RuleInfo

data class FilterMetadataEntity(
    val id: String,
    val name: String,
    val description: String,
    val category: String,
    val format: String,
    val version: String,
    val lastUpdated: Long,
    val size: Int,
    val downloadUrl: String,
    val maintainer: String,
    val license: String,
    val tags: List<String>,
    val recommended: Boolean,
    val homepage: String,
    val stats: RuleInfo
)
