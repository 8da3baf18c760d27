package com.pelvitec.filters

/** One file-based filter list as the selection screen shows it. */
data class FilterListItem(
    val fileName: String,
    val title: String,
    val description: String,
    val isEnabled: Boolean,
)
