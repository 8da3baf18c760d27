package filter

import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.ixlavex.serialization.InstantSerializer

/**
 * Metadata for a filter list.
 */
@Serializable
@SerialName("com.pelvitec.ixlavex.internal.network.json.filter.FilterMetadata")
data class FilterMetadata(
    val id: String,
    val name: String,
    val description: String,
    val category: String,
    val format: String,
    val version: String,
    @Serializable(with = InstantSerializer::class)
    val lastUpdated: Instant,
    val size: Int,
    val downloadUrl: String,
    val maintainer: String,
    val license: String,
    val tags: List<String>?,
    val compatibleClients: List<String>,
    val recommended: Boolean,
    val homepage: String,
    val stats: RuleInfo
)
