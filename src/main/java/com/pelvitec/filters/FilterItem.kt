package com.pelvitec.filters

/**
 * These are events sent from the UI. The interface is sealed, so the `when` in handleEvent must
 * cover every case.
 */
sealed interface FilterItem {
    data object RefreshFilters : FilterItem

    data class ToggleFilter(
        val filterId: String,
        val enable: Boolean,
    ) : FilterItem

    data class RetryDownload(
        val filterId: String,
    ) : FilterItem
}
