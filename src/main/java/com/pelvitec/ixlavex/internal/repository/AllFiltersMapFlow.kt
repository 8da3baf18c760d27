/*
 * Adapts a flow of filter metadata entity lists into lists of domain filter metadata, mapping
 * every element of each emission.
 */
package com.pelvitec.ixlavex.internal.repository

import entities.FilterMetadataEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class AllFiltersMapFlow(
    private val source: Flow<List<FilterMetadataEntity>>,
) : Flow<List<app.filter.FilterMetadata>> {
    override suspend fun collect(collector: FlowCollector<List<app.filter.FilterMetadata>>) {
        // Each collect starts its own upstream collection, and element order is kept.
        source.collect { list ->
            collector.emit(list.map { mappers.FilterMetadataMapper.toDomain(it) })
        }
    }
}
