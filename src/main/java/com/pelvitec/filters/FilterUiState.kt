package com.pelvitec.filters

import app.filter.FilterMetadata
import app.filter.LocalFilter

/**
 * 过滤器页面的UI状态
 */
data class FilterUiState(
    val isRefreshing: Boolean = false,
    val hasError: Boolean = false,
    val availableFilters: List<FilterMetadata> = emptyList(),
    val recommendedFilters: List<FilterMetadata> = emptyList(),
    val localFiltersMap: Map<String, LocalFilter> = emptyMap(),
    val filtersByCategory: Map<String, List<FilterMetadata>> = emptyMap(),
    val filterOperations: Map<String, FilterOperation> = emptyMap(),
    val recommendedFilterIds: Set<String> = emptySet(),
)
