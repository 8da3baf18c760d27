/*
 * Merges four IxlaVexManager flows and a local map of in-progress operations into one
 * FilterUiState stream, and turns screen events into manager calls. The toggle and retry handlers
 * put a filter id into inFlightOperations before the manager call and remove it afterwards, so the
 * screen can show each filter's running operation. Toggling also asks BrowserNotificationManager
 * to notify the browser.
 */
package com.pelvitec.filters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvitec.filter_sync.BrowserNotificationManager
import com.pelvitec.ixlavex.IxlaVexManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FilterViewModel(
    private val ixlaVexManager: IxlaVexManager,
    private val browserNotificationManager: BrowserNotificationManager,
) : ViewModel() {
    /**
     * Operations started here, keyed by filter id. A second operation on the same id replaces the
     * first entry, and whichever operation finishes first removes it.
     */
    private val inFlightOperations = MutableStateFlow<Map<String, FilterOperation>>(emptyMap())

    // 一次性组合所有状态
    val uiState: StateFlow<FilterUiState> =
        combine(
            ixlaVexManager.observeUpdates(),
            ixlaVexManager.observeFilters(),
            ixlaVexManager.observeRecommendedFilters(),
            ixlaVexManager.observeDownloadStatus(),
            inFlightOperations,
        ) { updates, availableFilters, recommendedFilters, localFilters, operations ->
            val localFiltersMap = localFilters.associateBy { it.id }

            val recommendedFilterIds = recommendedFilters.map { it.id }.toSet()

            // toSortedMap orders categories by ascending string order, so the screen gets a stable
            // category order.
            val filtersByCategory = availableFilters.groupBy { it.category }.toSortedMap()

            // 未在更新、没有可用过滤器且曾经更新过时视为出错
            val hasError =
                !updates.isAnyComponentSyncing &&
                    availableFilters.isEmpty() &&
                    (updates.lastAttemptTime ?: 0) > 0

            // The flow stays active for 5 seconds after the last collector leaves. Any upstream
            // exception ends it with one FilterUiState whose only set field is hasError = true.
            FilterUiState(
                isRefreshing = updates.isAnyComponentSyncing,
                hasError = hasError,
                availableFilters = availableFilters,
                recommendedFilters = recommendedFilters,
                localFiltersMap = localFiltersMap,
                filtersByCategory = filtersByCategory,
                filterOperations = operations,
                recommendedFilterIds = recommendedFilterIds,
            )
        }.distinctUntilChanged { old, new -> old.isSameUiState(new) }
            .catch { emit(FilterUiState(hasError = true)) }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = FilterUiState(),
            )

    private fun refreshFilters() {
        viewModelScope.launch {
            // isRefreshing comes only from observeUpdates, not from this launch.
            ixlaVexManager.refreshAllFilterInfo()
        }
    }

    private fun retryDownload(filterId: String) {
        viewModelScope.launch {
            inFlightOperations.update { current ->
                current + (filterId to FilterOperation.DOWNLOADING)
            }

            // Suspends until the sync returns, so the DOWNLOADING mark stays visible for that
            // whole time.
            ixlaVexManager.syncFilter(filterId)

            inFlightOperations.update { current ->
                current - filterId
            }
        }
    }

    private fun toggleFilter(
        filterId: String,
        enable: Boolean,
    ) {
        viewModelScope.launch {
            inFlightOperations.update { current ->
                current + (filterId to FilterOperation.TOGGLING)
            }

            if (enable) {
                ixlaVexManager.enableFilter(filterId)
            } else {
                ixlaVexManager.disableFilter(filterId)
            }

            // Called only after the enable or disable call returns, while the TOGGLING mark is
            // still set.
            browserNotificationManager.requestNotifyBrowser()

            inFlightOperations.update { current ->
                current - filterId
            }
        }
    }

    /**
     * Skips recommendedFilterIds, which is derived from the compared recommendedFilters, so
     * leaving it out misses no change.
     */
    private fun FilterUiState.isSameUiState(new: FilterUiState): Boolean =
        isRefreshing == new.isRefreshing &&
            hasError == new.hasError &&
            availableFilters == new.availableFilters &&
            recommendedFilters == new.recommendedFilters &&
            localFiltersMap == new.localFiltersMap &&
            filtersByCategory == new.filtersByCategory &&
            filterOperations == new.filterOperations

    /**
     * Each event launches its work in viewModelScope and returns at once; results arrive through
     * uiState.
     */
    fun handleEvent(event: FilterUiEvent) =
        when (event) {
            is FilterUiEvent.RefreshFilters -> refreshFilters()
            is FilterUiEvent.ToggleFilter -> toggleFilter(event.filterId, event.enable)
            is FilterUiEvent.RetryDownload -> retryDownload(event.filterId)
        }
}
