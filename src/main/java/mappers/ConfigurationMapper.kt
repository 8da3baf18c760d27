/*
 * Converts a fetched ClientManifest into its stored row and turns that row into a
 * FilterConfiguration.
 */
package mappers

import app.ixlavex.client.ClientManifest
import com.pelvitec.ixlavex.models.FilterConfiguration
import entities.ConfigurationEntity

/** The client manifest is stored under its clientId, the client type it was requested for. */
object ConfigurationMapper {
    /**
     * The time is stored as epoch milliseconds, and each recommended filter is reduced to its id.
     */
    fun toEntity(manifest: ClientManifest) = ConfigurationEntity(
        id = manifest.clientId,
        name = manifest.name,
        description = manifest.description,
        version = manifest.version,
        lastUpdated = manifest.lastUpdated.toEpochMilli(),
        recommendedFilters = manifest.recommendedFilters.map { it.id },
        defaultEnabled = manifest.defaultEnabled,
        updateInterval = manifest.updateInterval,
        compatibilityNotes = manifest.compatibilityNotes,
        moreFiltersAvailable = manifest.moreFiltersAvailable
    )

    /**
     * Only the recommended filter ids come back out; every other stored column is ignored here.
     */
    fun toDomain(entity: ConfigurationEntity) = FilterConfiguration(filterIds = entity.recommendedFilters)
}
