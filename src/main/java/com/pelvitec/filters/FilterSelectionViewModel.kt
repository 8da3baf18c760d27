package com.pelvitec.filters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvitec.filters.data.FilterListRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages the state and logic for the filter selection screen.
 *
 * This ViewModel is responsible for fetching the list of available filters
 * from the [FilterListRepository] and persisting the user's selection.
 * The current filter list is exposed through the [items] StateFlow.
 *
 * @property repository The data source for filter lists.
 */
class FilterSelectionViewModel(
    private val repository: FilterListRepository,
) : ViewModel() {
    /**
     * Starts empty, so the screen shows no filters until the first load below completes.
     */
    private val mutableItems = MutableStateFlow<List<FilterListItem>>(emptyList())
    val items: StateFlow<List<FilterListItem>> = mutableItems

    init {
        loadItems()
    }

    /**
     * Fetches the initial list of filters from the repository.
     * This is called when the ViewModel is first created.
     */
    private fun loadItems() {
        // getFilterLists reads the file source and SharedPreferences synchronously, so it runs on
        // the IO dispatcher, not the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            mutableItems.value = repository.getFilterLists()
        }
    }

    /**
     * Called when the user toggles a filter on or off in the UI.
     * It persists the change through the repository, builds the filter file from the new enabled
     * set and shows the lists again.
     *
     * @param fileName The filename of the filter that was toggled.
     * @param isEnabled The new state (true if enabled, false if disabled).
     */
    fun onFilterSelected(fileName: String, isEnabled: Boolean) {
        // No dispatcher is given here because setFilterListEnabledStatus switches to
        // Dispatchers.IO itself; building the file and reading the lists switch to it below.
        viewModelScope.launch {
            repository.setFilterListEnabledStatus(fileName, isEnabled)
            withContext(Dispatchers.IO) {
                repository.saveEnabledFilters()
                mutableItems.value = repository.getFilterLists()
            }
        }
    }
}
