package repository

import model.Filter

/** Notified after a filter is saved. */
interface FilterListener {
    fun onFiltersUpdated()
}

/** The stored filter lists of the older content blocker (one Room table, FilterEntity). */
interface FilterRepositoryApi {
    suspend fun getAllFilters(): List<Filter>
    suspend fun getFilters(): List<Filter>
    suspend fun updateLocalStatus(id: Int, localStatus: Boolean)
    suspend fun updateFilter(filter: Filter)
    suspend fun countFilters(): Int
    suspend fun saveFilter(filter: Filter): Boolean
    suspend fun delete(filter: Filter)
    fun addListener(filterListener: FilterListener)
    fun removeListener(filterListener: FilterListener)
}
