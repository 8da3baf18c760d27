/*
 * Serializable client description with version, last update time, recommended filter metadata,
 * default-enabled entries, update interval and optional bundles. lastUpdated goes through
 * InstantSerializer because kotlinx.serialization has no built-in serializer for
 * java.time.Instant.
 */
package app.ixlavex.client

import app.ixlavex.serialization.InstantSerializer
import filter.FilterMetadata
import java.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class ClientManifest(
    val clientId: String, val name: String, val description: String,
    val version: String, @Serializable(with = InstantSerializer::class)
    val lastUpdated: Instant, val recommendedFilters: List<FilterMetadata>,
    val defaultEnabled: List<String>, val updateInterval: Int,
    val compatibilityNotes: String, val moreFiltersAvailable: Boolean,
    val bundles: List<ClientBundle>?
)
