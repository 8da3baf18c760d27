/*
 * Exposes local filters from the filter DAO of FilterDatabase in four ways: as a live Flow, as a
 * one-shot list, as a lookup by id and as a save. Each call goes straight to the DAO.
 */
package com.pelvitec.ixlavex.internal.database

import entities.LocalFilterEntity
import kotlinx.coroutines.flow.Flow

class FilterRepository(database: FilterDatabase) {
    private val dao = database.filterDao()

    fun observeAllFilters(): Flow<List<LocalFilterEntity>> {
        return dao.observeLocalFilters()
    }

    suspend fun getAllFilters(): List<LocalFilterEntity> {
        return dao.getAllLocalFilters()
    }

    suspend fun getFilterById(id: String): LocalFilterEntity? {
        return dao.getLocalFilter(id)
    }

    suspend fun saveFilter(filter: LocalFilterEntity) {
        dao.upsertLocalFilter(filter)
    }
}
