/*
 * Wraps the filter metadata DAO for reading, observing and upserting filter rows, and saves
 * batches inside one transaction.
 */
package com.pelvitec.ixlavex.internal.database

import androidx.room.withTransaction
import entities.FilterMetadataEntity

class FilterLocalDataSource(
    private val database: FilterDatabase,
) {
    val filterMetadataDao = database.filterMetadataDao()

    fun observeFilters() = filterMetadataDao.observeFilters()
    suspend fun getFilterById(filterId: String) = filterMetadataDao.getFilter(filterId)
    suspend fun updateFilter(filter: FilterMetadataEntity) = filterMetadataDao.upsertFilter(filter)
    suspend fun saveFilters(filters: List<FilterMetadataEntity>) {
        // The transaction makes the batch all-or-nothing: if one upsert fails, the earlier ones
        // roll back.
        database.withTransaction { filters.forEach { filterMetadataDao.upsertFilter(it) } }
    }
}
