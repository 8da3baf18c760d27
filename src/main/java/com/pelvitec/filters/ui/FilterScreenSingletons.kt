package com.pelvitec.filters.ui

import androidx.compose.foundation.layout.BoxScope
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
            style = MaterialTheme.typography.y(),
        )
    }

    /** Navigation icon for the top bar. */
    val navigationIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = y.a_2.a(x.a_2.a),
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
            isLoading = false,
            enabledIds = emptyList(),
            disabledIds = emptyList(),
            filterMetadata = emptyMap(),
            categoryLabels = emptyMap(),
            errors = emptyMap(),
        )
        FilterScreenContent(uiState, {}, {})
    }

    /** Filter screen content with sample filters. */
    private val filterScreenLambda: @Composable () -> Unit = {
        val previewUiState = FilterUiState(
            isLoading = false,
            enabledIds = listOf(
                FilterPresets.getAdBlockingFilter(),
                FilterPresets.getPrivacyFilter(),
                FilterPresets.getAnnoyancesFilter(),
            ),
            disabledIds = listOf(
                FilterPresets.getAdBlockingFilter(),
            ),
            filterMetadata = mapOf(
                "easylist" to FilterDownloadFactory.createDefaultFilter(),
                "privacy" to FilterDownloadFactory.createVersionedFilter("privacy", "1.5.0"),
            ),
            categoryLabels = mapOf(
                "privacy" to listOf(FilterPresets.getPrivacyFilter()),
                "annoyances" to listOf(FilterPresets.getAnnoyancesFilter()),
            ),
            errors = emptyMap(),
        )
        FilterScreenContent(previewUiState, {}, {})
    }
}
