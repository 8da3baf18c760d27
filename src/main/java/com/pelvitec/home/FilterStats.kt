package com.pelvitec.home

import java.time.Instant

/**
 * Filter statistics for display
 */
data class FilterStats(
    val activeFiltersCount: Int = 0,
    val lastSyncTime: Instant? = null
)
