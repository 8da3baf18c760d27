package dao

import model.Filter
import model.FilterOverride

/** Room access to the FilterEntity table (FilterDao_Impl is its generated code). */
interface FilterDao {
    suspend fun getAllFilters(): List<Filter>
    suspend fun getFilters(): List<Filter>
    suspend fun updateLocalStatus(id: Int, overridden: Boolean, localStatus: Boolean)
    suspend fun updateFilter(filter: Filter)
    suspend fun countFilters(): Int
    suspend fun getFilterOverride(filterId: String?): FilterOverride?
    suspend fun insertFilters(filter: Filter)
    suspend fun deleteFilter(filter: Filter)
}
