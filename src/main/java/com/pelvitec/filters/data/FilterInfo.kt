package com.pelvitec.filters.data

/** A filter list file and what the selection screen says about it. */
data class FilterInfo(
    val fileName: String,
    val title: String,
    val description: String,
)

/** The lists in assets/filter_lists that the selection screen offers; a file with no entry is not offered. */
val filterMetaData: List<FilterInfo> =
    listOf(
        FilterInfo("ads.txt", "Ads", "Blocks ad servers and hides ad frames."),
        FilterInfo("privacy.txt", "Privacy", "Blocks trackers and analytics scripts."),
        FilterInfo("social.txt", "Social widgets", "Hides share buttons and social media embeds."),
    )

/** Enabled until the user first changes the selection. */
val defaultEnabledFilterLists: Set<String> = setOf("ads.txt")
