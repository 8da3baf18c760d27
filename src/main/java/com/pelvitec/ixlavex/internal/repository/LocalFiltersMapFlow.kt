/*
 * Turns each emitted list of local filter entities into a list of domain local filters, preserving
 * order.
 */
package com.pelvitec.ixlavex.internal.repository

import entities.LocalFilterEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class LocalFiltersMapFlow(
    private val source: Flow<List<LocalFilterEntity>>,
) : Flow<List<app.filter.LocalFilter>> {
    override suspend fun collect(collector: FlowCollector<List<app.filter.LocalFilter>>) {
        // An empty upstream list is re-emitted as an empty list, not skipped.
        source.collect { list ->
            collector.emit(list.map { mappers.LocalFilterMapper.toDomain(it) })
        }
    }
}
