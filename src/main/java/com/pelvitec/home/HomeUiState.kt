package com.pelvitec.home

/**
 * UI state for HomeScreen
 */
data class HomeUiState(
    val samsungInstalled: Boolean = false,
    val yandexInstalled: Boolean = false,
    val filterStats: FilterStats = FilterStats(),
    val showSettingsDialog: Boolean = false,
    val showAdxInterstitial: Boolean = false
)
