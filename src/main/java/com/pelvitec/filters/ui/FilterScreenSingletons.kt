package com.pelvitec.filters.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pelvitec.filters.FilterUiState
import com.pelvitec.filters.R
import components.EmptyTabState
import app.filters.FilterDownloadFactory
import app.filters.FilterPresets

/**
 * Composable lambdas used by FilterScreen, each created once and shared.
 */
internal object FilterScreenSingletons {
    /** Title text for the top bar. */
    val topBarTitleLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.filter_title),
            style = MaterialTheme.typography.titleLarge,
        )
    }

    /** Navigation icon for the top bar. */
    val navigationIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.action_back),
        )
    }

    /** Content shown inside the pull-to-refresh box. */
    val pullToRefreshLambda: @Composable BoxScope.() -> Unit = {
        EmptyTabState()
    }

    /** Filter screen content with an empty state. */
    private val emptyFilterScreenLambda: @Composable () -> Unit = {
        val uiState = FilterUiState(
            isRefreshing = false,
            availableFilters = emptyList(),
            recommendedFilters = emptyList(),
            localFiltersMap = emptyMap(),
            filtersByCategory = emptyMap(),
            filterOperations = emptyMap(),
        )
        FilterScreenContent(uiState, {}, {})
    }

    /** Filter screen content with sample filters. */
    private val filterScreenLambda: @Composable () -> Unit = {
        val previewUiState = FilterUiState(
            isRefreshing = false,
            availableFilters = listOf(
                FilterPresets.adBlockingFilter,
                FilterPresets.privacyFilter,
                FilterPresets.annoyancesFilter,
            ),
            recommendedFilters = listOf(
                FilterPresets.adBlockingFilter,
            ),
            localFiltersMap = mapOf(
                "easylist" to FilterDownloadFactory.createDownloadedFilter(),
                "privacy" to FilterDownloadFactory.createPendingUpdateFilter("privacy", "1.5.0"),
            ),
            filtersByCategory = mapOf(
                "privacy" to listOf(FilterPresets.privacyFilter),
                "annoyances" to listOf(FilterPresets.annoyancesFilter),
            ),
            filterOperations = emptyMap(),
        )
        FilterScreenContent(previewUiState, {}, {})
    }
}
