/*
 * Maps each emitted list of filter metadata entities to domain filter metadata. It applies no
 * selection of its own, so it emits exactly the entries the upstream list holds.
 */
package com.pelvitec.ixlavex.internal.repository

import entities.FilterMetadataEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class RecommendedFiltersMapFlow(
    private val source: Flow<List<FilterMetadataEntity>>,
) : Flow<List<app.filter.FilterMetadata>> {
    override suspend fun collect(collector: FlowCollector<List<app.filter.FilterMetadata>>) {
        source.collect { list ->
            collector.emit(list.map { mappers.FilterMetadataMapper.toDomain(it) })
        }
    }
}
