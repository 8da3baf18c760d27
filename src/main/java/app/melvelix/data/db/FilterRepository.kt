/*
 * Repository over the filter DAO that reads, updates, counts and deletes filters, and tells
 * registered listeners when a filter is saved. Most calls pass straight through to the DAO. Saving
 * first looks up any stored override for the filter's id and uses it to set the blocked state. It
 * then inserts the filter and calls each listener. Listeners are held only in memory, in this
 * instance.
 */
package app.melvelix.data.db

import dao.FilterDao
import model.Filter
import model.FilterOverride
import repository.FilterListener
import repository.FilterRepositoryApi
import timber.log.Timber

internal class FilterRepository(private val filterDao: FilterDao) :
    FilterRepositoryApi {

    /**
     * Listeners are called in the order they were added, and adding the same listener twice keeps
     * one entry.
     */
    private val listeners = LinkedHashSet<FilterListener>()

    override suspend fun getAllFilters(): List<Filter> {
        return filterDao.getAllFilters();
    }

    override suspend fun getFilters(): List<Filter> {
        return filterDao.getFilters()
    }

    /**
     * Always passes true as the DAO's middle argument, next to the caller's local status.
     */
    override suspend fun updateLocalStatus(id: Int, localStatus: Boolean) {
        filterDao.updateLocalStatus(id, true, localStatus)
    }

    override suspend fun updateFilter(filter: Filter) {
        filterDao.updateFilter(filter)
    }

    override suspend fun countFilters(): Int {
        return filterDao.countFilters()
    }

    override suspend fun delete(filter: Filter) {
        filterDao.deleteFilter(filter)
    }

    override fun addListener(filterListener: FilterListener) {
        listeners.add(filterListener)
    }

    override fun removeListener(filterListener: FilterListener) {
        listeners.remove(filterListener)
    }

    suspend fun getFilterOverride(filterId: String?): FilterOverride? {
        return filterDao.getFilterOverride(filterId)
    }

    /**
     * Returns the blocked state that was written. For example, with a stored override where
     * overridden is true and local block is false, and a preferred value of true, blocked becomes
     * false and false is returned. If overridden were false, blocked would take the preferred
     * value, true.
     */
    override suspend fun saveFilter(filter:Filter): Boolean {
        val fromDb = getFilterOverride(filter.getFilterId())
        if (fromDb != null) {
            // Replaces whatever overridden flag the caller set with the stored one.
            filter.setOverridden(fromDb.isOverridden())
            if (fromDb.isOverridden()) {
                Timber.d("saveFilter %s, update localBlockOverridden: %s",
                        filter.getName(), fromDb.getLocalBlock())
                filter.setBlocked(fromDb.getLocalBlock())
            } else {
                Timber.d(
                        "saveFilter %s, update state not overridden, set blockPreferred:%s",
                        filter.getName(), filter.getBlockPreferred())
                filter.setBlocked(filter.getBlockPreferred())
            }
        } else {
            // no stored override: fall back to the preferred block state
            Timber.d("saveFilter: %s, insert set blockPreferred: %s",
                    filter.getName(), filter.getBlockPreferred())
            filter.setBlocked(filter.getBlockPreferred())
        }
        filterDao.insertFilters(filter) // save filter
        // Runs after the insert, once per save, even if nothing changed.
        for (listener in listeners) {
            Timber.v( "Notify listeners filter changed")
            listener.onFiltersUpdated()
        }
        return filter.isBlocked()
    }
}
