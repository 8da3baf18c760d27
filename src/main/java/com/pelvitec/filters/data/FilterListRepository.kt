package com.pelvitec.filters.data

import android.content.SharedPreferences
import androidx.core.content.edit
import com.pelvitec.filters.FilterListItem
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manages access to filter lists, handling the logic for loading, saving, and caching.
 *
 * This class combines the declarative [filterMetaData] with the filter files
 * reported by [localFilterSource]. It is responsible for managing the set of
 * enabled filters, persisting them to [SharedPreferences].
 *
 * It caches the list of filters after the first call to [getFilterLists].
 *
 * @property localFilterSource Provides the available filter files and the filter file.
 * @property preferences Used to store which filters are enabled.
 */
class FilterListRepository(
    private val localFilterSource: LocalFilterSource,
    private val preferences: SharedPreferences,
) {
    /**
     * Null until the first getFilterLists call. Only the combined file and metadata list is
     * cached; enabled flags are never cached.
     */
    private var cachedFilterLists: List<FilterInfo>? = null

    /**
     * Retrieves the list of all available filters, combining metadata with the available files.
     * The result is cached after the first call.
     *
     * @return A list of [FilterListItem] objects, each reflecting its enabled state.
     */
    fun getFilterLists(): List<FilterListItem> {
        // Use cached list if available, otherwise load from source and cache the result.
        val lists = cachedFilterLists ?: loadFilterLists().also { cachedFilterLists = it }

        // Enabled state is re-read from preferences for each item on every call, so toggles show
        // up despite the cached list.
        return lists.map { list ->
            val isEnabled = isEnabled(list.fileName)
            FilterListItem(list.fileName, list.title, list.description, isEnabled)
        }
    }

    /**
     * Passes the currently enabled filters to the data source to build the filter list file.
     *
     * @throws FileNotFoundException when thrown by [localFilterSource].
     */
    @Throws(FileNotFoundException::class)
    fun saveEnabledFilters() {
        // Goes through getFilterLists, so only names that have both an available file and metadata
        // are passed. Stored names without a file are dropped.
        val enabledFileNames = getEnabledFileNames()
        localFilterSource.buildFilterFile(enabledFileNames)
    }

    fun getFilterFile(): File = localFilterSource.getFilterFile()

    /**
     * Updates the persisted status of a single filter.
     *
     * @param fileName The filename of the filter to update.
     * @param isEnabled The new state (true to enable, false to disable).
     */
    suspend fun setFilterListEnabledStatus(
        fileName: String,
        isEnabled: Boolean,
    ) {
        withContext(Dispatchers.IO) {
            // The set returned by getStringSet must not be modified in place, so it is copied
            // before the change and a new set is written back.
            val enabledSet =
                preferences
                    .getStringSet(ENABLED_FILTER_LISTS, defaultEnabledFilterLists)!!
                    .toMutableSet()

            // Adding a name already present or removing an absent one leaves the set unchanged.
            // The name is stored even if no such file exists.
            if (isEnabled) enabledSet.add(fileName) else enabledSet.remove(fileName)
            // Without a commit argument, edit applies asynchronously, so the write may reach disk
            // after this returns.
            preferences.edit { putStringSet(ENABLED_FILTER_LISTS, enabledSet) }
        }
    }

    /**
     * Finds the combined filter info for a given filename.
     *
     * @param fileName The filename to look up.
     * @return The matching [FilterInfo], or null if not found.
     */
    private fun findByFileName(fileName: String): FilterInfo? =
        filterMetaData
            .firstOrNull { it.fileName == fileName }

    /**
     * Retrieves the set of filenames for all currently enabled filters.
     *
     * @return A set of enabled filenames.
     */
    private fun getEnabledFileNames(): Set<String> = getFilterLists().filter { it.isEnabled }.map { it.fileName }.toSet()

    /**
     * Checks if a specific filter is enabled by looking at [SharedPreferences].
     *
     * @param fileName The filename of the filter to check.
     * @return true if the filter is enabled, false otherwise.
     */
    private fun isEnabled(fileName: String): Boolean =
        preferences
            .getStringSet(ENABLED_FILTER_LISTS, defaultEnabledFilterLists)!!
            .contains(fileName)

    /**
     * Loads the list of available filters from the declarative [filterMetaData]
     * and the [localFilterSource].
     *
     * @return The list of combined filter information.
     */
    private fun loadFilterLists(): List<FilterInfo> =
        localFilterSource
            .getAvailableFileNames()
            .mapNotNull { fileName -> findByFileName(fileName) }
}

/** The [SharedPreferences] key for persisting enabled filter list filenames. */
private const val ENABLED_FILTER_LISTS = "enabled_filter_lists"
