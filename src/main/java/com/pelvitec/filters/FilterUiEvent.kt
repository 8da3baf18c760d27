/*
 * User actions the filter screen sends to FilterViewModel.handleEvent; each case maps to one
 * private handler.
 */
package com.pelvitec.filters

sealed interface FilterUiEvent {
    data object RefreshFilters : FilterUiEvent

    data class ToggleFilter(
        val filterId: String,
        val enable: Boolean,
    ) : FilterUiEvent

    data class RetryDownload(
        val filterId: String,
    ) : FilterUiEvent
}
