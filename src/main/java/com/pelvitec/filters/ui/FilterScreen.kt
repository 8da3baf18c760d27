/*
 * Holds two screens. FilterScreen with a FilterViewModel shows the catalog's filters by category
 * and sends every action as a FilterUiEvent, while FilterScreen with a FilterSelectionViewModel
 * lists the file-based lists with switches and calls onFilterSelected directly. Both collect a
 * StateFlow into Compose state, so each new value recomposes the screen. FilterScreenContent takes
 * plain state and a callback, so it can be shown without a ViewModel.
 */
package com.pelvitec.filters.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelvitec.filters.FilterSelectionViewModel
import com.pelvitec.filters.FilterUiEvent
import com.pelvitec.filters.FilterUiState
import com.pelvitec.filters.FilterViewModel
import com.pelvitec.filters.R
import filters.ui.components.FilterCard
import icons.Sync

/** The filter lists screen: every event goes to the ViewModel. */
@Composable
fun FilterScreen(
    viewModel: FilterViewModel,
    onBack: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    // handleEvent is passed as a function reference, so the content only raises events and never
    // touches the ViewModel.
    FilterScreenContent(uiState, viewModel::handleEvent, onBack)
}

/** The catalog's filters by category, refreshed from the top bar or by pulling the list. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FilterScreenContent(
    uiState: FilterUiState,
    onEvent: (FilterUiEvent) -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = FilterScreenSingletons.topBarTitleLambda,
                navigationIcon = { IconButton(onClick = onBack, content = FilterScreenSingletons.navigationIconLambda) },
                actions = {
                    IconButton(onClick = { onEvent(FilterUiEvent.RefreshFilters) }, enabled = !uiState.isRefreshing) {
                        Icon(Icons.Outlined.Sync, contentDescription = stringResource(R.string.action_refresh))
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The error line sits above the pull-to-refresh box, so it stays visible whether the
            // list is empty or full.
            if (uiState.hasError) {
                Text(
                    stringResource(R.string.filter_load_error),
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
            // Pulling sends the same RefreshFilters event as the top-bar button; the indicator
            // follows isRefreshing from the state, so it shows until the ViewModel clears the
            // flag.
            PullToRefreshBox(
                isRefreshing = uiState.isRefreshing,
                onRefresh = { onEvent(FilterUiEvent.RefreshFilters) },
                modifier = Modifier.fillMaxSize(),
            ) {
                // Emptiness is judged on availableFilters, while the rows below are built from
                // filtersByCategory.
                if (uiState.availableFilters.isEmpty()) {
                    FilterScreenSingletons.pullToRefreshLambda(this)
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        uiState.filtersByCategory.forEach { (category, filters) ->
                            item(key = "category:$category") {
                                // replaceFirstChar titlecases only the first character, e.g.
                                // "privacy" becomes "Privacy"; the rest stays as given.
                                Text(
                                    category.replaceFirstChar { it.titlecase() },
                                    style = MaterialTheme.typography.titleSmall,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.padding(top = 8.dp),
                                )
                            }
                            // Keys are filter ids, so an id must appear in only one category, as a
                            // repeated key in a LazyColumn throws.
                            items(filters, key = { it.id }) { filter ->
                                FilterCard(
                                    filter = filter,
                                    localFilter = uiState.localFiltersMap[filter.id],
                                    onEnabledChanged = { id, enable -> onEvent(FilterUiEvent.ToggleFilter(id, enable)) },
                                    onRetry = { id -> onEvent(FilterUiEvent.RetryDownload(id)) },
                                    isUpdating = filter.id in uiState.filterOperations,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The file-based filter lists with a switch each; a change saves the set and builds the filter file. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FilterScreen(
    viewModel: FilterSelectionViewModel,
    onDone: () -> Unit,
) {
    val items by viewModel.items.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.filter_selection_title)) },
                navigationIcon = { IconButton(onClick = onDone, content = FilterScreenSingletons.navigationIconLambda) },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keyed by file name, so each list keeps its row when the order changes.
            items(items, key = { it.fileName }) { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(value = item.isEnabled, role = Role.Switch) { viewModel.onFilterSelected(item.fileName, it) }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the text column the width left over after the Switch, so
                    // long descriptions wrap instead of pushing the switch aside.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(item.title, style = MaterialTheme.typography.titleMedium)
                        Text(
                            item.description,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // With a null onCheckedChange the switch takes no click of its own, and taps
                    // are handled once by the row's toggleable.
                    Switch(checked = item.isEnabled, onCheckedChange = null)
                }
            }
        }
    }
}
