package com.melvelix.contentblocker.db

import com.melvelix.contentblocker.db.entity.FilterEntity
import timber.log.Timber

/**
 * The repository provides filter and listener data on rule changes.
 */
class FilterRepository(private val database: FilterDatabase) :
    FilterDataSource {

    /**
     * A set, so registering the same listener twice notifies it only once.
     */
    var listeners: MutableSet<FilterDataListener> = mutableSetOf()

    /**
     * Updates the active state of the filter with the given id
     * @param id Identifier
     * @param localStatus new local state of the filter
     */
    override suspend fun setFilterActive(id: Int, localStatus: Boolean) {

        // The second argument is always true here; only localStatus comes from the caller.
        database.filterDao()
            .setFilterActive(id, true, localStatus)
    }

    override suspend fun getActiveRuleCount(): Int? {
        return database.filterDao()
            .getActiveRuleCount()
    }

    /**
     * Returns all filter entities of enabled rules
     */
    override suspend fun getActiveFilters() =
        database.filterDao()
            .getActiveFilters()

    override suspend fun getAllFilters() =
        database.filterDao()
            .getAllFilters()

    /**
     * Stores a filter
     */
    override suspend fun saveFilter(filter: FilterEntity): Boolean {

        // Get current blockPreferred, if filter exists
        getFilterBlockStatus(filter.filterId)?.let {
            // Keep the stored override flag
            filter.overridden = it.overridden

            // An existing override keeps its local value across the update; otherwise the local
            // value follows the new blockPreferred.
            if (it.overridden) {
                // If blockPreferred is overridden, set new blockOverridden value
                Timber.d(
                    "saveFilter %s, update localBlockOverridden: %s", filter.title,
                    it.localBlockOverridden
                )
                filter.localBlockOverridden = it.localBlockOverridden
            } else {
                // If blockOverridden was not overridden,
                // blockOverridden needs to be new backup blockPreferred value
                Timber.d(
                    "saveFilter %s, update state not overridden, set " +
                            "blockPreferred:%s",
                    filter.title,
                    filter.blockPreferred
                )
                filter.localBlockOverridden = filter.blockPreferred
            }
        } ?: let {
            // Filter did not exist, backup and override values
            // should be the same
            Timber.d(
                "saveFilter: %s, insert set blockPreferred: %s",
                filter.title,
                filter.blockPreferred
            )
            filter.localBlockOverridden = filter.blockPreferred
        }

        // The insert runs after localBlockOverridden is settled, and listeners are notified only
        // after it, so they read the merged row.
        database.filterDao()
            .insertFilters(filter)

        // Update db changes for registered listeners
        listeners.forEach {
            Timber.i("Notify listeners filter changed")
            it.onFilterChanged()
        }

        // This reports the enabled flag of the entity that was passed in, not whether the insert
        // succeeded.
        return filter.enabled
    }

    /**
     * Deletes a filter
     */
    override suspend fun deleteFilters(filter: FilterEntity) {
        // Unlike saveFilter, deletions do not notify listeners.
        database.filterDao().deleteFilter(filter)
    }

    override suspend fun deleteFilterById(id: Int) {
        database.filterDao().deleteFilterById(id)
    }

    override suspend fun getFilter(id: Int): FilterEntity? =
        database.filterDao()
            .getFilter(id)

    override suspend fun getFilterBlockStatus(filterId: String) =
        database.filterDao()
            .getFilterBlockStatus(filterId)

    override fun addListener(listener: FilterDataListener) {
        this.listeners.add(listener)
    }

    override fun removeListener(listener: FilterDataListener) {
        this.listeners.remove(listener)
    }
}
