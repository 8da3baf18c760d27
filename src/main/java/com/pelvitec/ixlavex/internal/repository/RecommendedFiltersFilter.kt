package com.pelvitec.ixlavex.internal.repository

import entities.ConfigurationEntity
import entities.FilterMetadataEntity

/**
 * Derives the recommended filter list from the filter metadata and the configuration.
 */
private class RecommendedFiltersFilter {
    operator fun invoke(
        allFilters: List<FilterMetadataEntity>,
        configuration: ConfigurationEntity?,
    ): List<FilterMetadataEntity> {
        // A null configuration yields no recommendations; output keeps the order of allFilters,
        // not of recommendedIds.
        val recommendedIds = configuration?.recommendedFilters ?: emptyList()
        return allFilters.filter { it.id in recommendedIds }
    }
}
