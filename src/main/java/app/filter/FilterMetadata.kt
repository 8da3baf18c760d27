package app.filter

import com.pelvitec.ixlavex.internal.repository.models.FilterPriority
import filter.RuleInfo
import java.time.Instant

/**
 * Metadata for a filter definition
 */
data class FilterMetadata(
    val id: String,
    val name: String,
    val description: String,
    val category: String,
    val format: String,
    val version: String,
    val lastUpdated: Instant,
    val size: Int,
    val downloadUrl: String,
    val maintainer: String,
    val license: String,
    val tags: List<String>,
    val priority: FilterPriority,
    val homepage: String,
    val stats: RuleInfo
)
