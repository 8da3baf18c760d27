/*
 * Renders the home screen from HomeViewModel's state and sends the user's clicks back to it as
 * HomeUiEvent values. HomeScreen collects uiState, shows the settings dialog and the promotion
 * interstitial when their flags are set, and passes the state to HomeScreenContent.
 * HomeScreenContent lays out the top bar, an optional promotion banner, two browser cards and the
 * filter card, and does not touch the view model itself. Effects that need the caller, such as
 * opening another screen, come back on actionFlow and are forwarded to the caller's lambdas.
 * formatLastSyncTime turns the last sync instant into a relative "ago" string.
 */
package com.pelvitec.home.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.pelvitec.home.ActionEvent
import com.pelvitec.home.HomeUiEvent
import com.pelvitec.home.HomeUiState
import com.pelvitec.home.HomeViewModel
import com.pelvitec.home.R
import com.pelvitec.home.HomeUiEvent.AdxCardClicked
import com.pelvitec.home.HomeUiEvent.AdxInterstitialDismissed
import com.pelvitec.home.HomeUiEvent.OpenAdxPromotionClicked
import com.pelvitec.home.HomeUiEvent.SamsungAction
import com.pelvitec.home.HomeUiEvent.SettingsClicked
import com.pelvitec.home.HomeUiEvent.SettingsDialogDismissed
import com.pelvitec.home.HomeUiEvent.SyncTimeClicked
import com.pelvitec.home.HomeUiEvent.YandexAction

import ui.components.AdxInterstitialDialog
import ui.components.AdxPromotionBanner
import ui.components.BrowserCard
import ui.components.ExplanationCard
import ui.components.FilterConfigurationCard
import ui.components.SettingsDialog

import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * Configure and Install both call onBrowserInteraction with only the package name, so the caller
 * gets the same call for either action.
 */
@Composable
fun HomeScreen(
    onBrowserInteraction: (String) -> Unit,
    onOpenFilters: () -> Unit,
    onOpenAdxPromotion: () -> Unit,
    viewModel: HomeViewModel
) {
    // Delegating with by makes each read return the latest collected value, and every new uiState
    // value recomposes this function.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on the flow object, so collection starts when HomeScreen enters composition, is
    // cancelled when it leaves, and restarts only if the view model exposes a different flow.
    LaunchedEffect(viewModel.actionFlow) {
        // collect suspends for the life of the effect and handles actions one at a time, in the
        // order they are emitted.
        viewModel.actionFlow.collect { action ->
            when (action) {
                is ActionEvent.Configure -> onBrowserInteraction(action.packageName)
                is ActionEvent.Install -> onBrowserInteraction(action.packageName)
                is ActionEvent.OpenFilterLists -> onOpenFilters()
                is ActionEvent.OpenAdxPromotion -> onOpenAdxPromotion()
            }
        }
    }

    // The dialog is driven purely by state: dismissing only sends an event, and the dialog
    // disappears once the view model clears showSettingsDialog.
    if (uiState.showSettingsDialog) {
        SettingsDialog(onDialogDismiss = { viewModel.onEvent(SettingsDialogDismissed) }, homeViewModel = viewModel)
    }

    // Confirm sends OpenAdxPromotionClicked instead of navigating directly, so any navigation has
    // to arrive through actionFlow.
    if (uiState.showAdxInterstitial) {
        AdxInterstitialDialog(
            onDismiss = { viewModel.onEvent(AdxInterstitialDismissed) },
            onConfirm = { viewModel.onEvent(OpenAdxPromotionClicked) }
        )
    }

    // The banner flag is samsungInstalled, the same field that drives the Samsung card's status,
    // so the two always agree.
    HomeScreenContent(
        uiState = uiState,
        onEvent = viewModel::onEvent,
        showAdxBanner = uiState.samsungInstalled
    )
}

/**
 * Takes only state and an event sink, so all behaviour stays in the view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HomeScreenContent(
    uiState: HomeUiState,
    onEvent: (HomeUiEvent) -> Unit,
    showAdxBanner: Boolean
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        stringResource(id = R.string.title),
                        fontWeight = FontWeight.SemiBold
                    )
                },
                actions = {
                    IconButton(
                        onClick = { onEvent(SettingsClicked) }) {
                        // This content description is a fixed literal, while the other visible
                        // text comes from string resources.
                        Icon(Icons.Filled.Settings, "Settings")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {

            // HomeScreen fills showAdxBanner from uiState.samsungInstalled, so the banner appears
            // only while that is true.
            if (showAdxBanner) {
                // Placed outside the scrolling column, so the banner stays fixed above the content
                // while the content scrolls.
                AdxPromotionBanner(
                    onClick = { onEvent(AdxCardClicked) }
                )
            }
            // Padding comes after verticalScroll, so the 16dp inset scrolls with the content, and
            // spacedBy adds a 16dp gap between each pair of children.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                ExplanationCard(
                    description = stringResource(
                        id = R.string.explanation
                    )
                )

                // Reuses R.string.title, the same text as the app bar title.
                Text(
                    text = stringResource(id = R.string.title),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold
                )

                // Status text and isInstalled both come from samsungInstalled, so the label and
                // the installed state cannot disagree.
                BrowserCard(
                    title = stringResource(id = R.string.primary),
                    description = stringResource(id = R.string.secondary),
                    statusText = stringResource(id = if (uiState.samsungInstalled) R.string.installed else R.string.not_installed),
                    isInstalled = uiState.samsungInstalled,
                    icon = painterResource(id = R.drawable.samsung),
                    onClick = { onEvent(SamsungAction) }
                )

                // yandex_description is a format string whose argument is the resolved yandex_name
                // string.
                BrowserCard(
                    title = stringResource(id = R.string.yandex_title),
                    description = stringResource(
                        id = R.string.yandex_description,
                        stringResource(id = R.string.yandex_name)
                    ),
                    statusText = stringResource(id = if (uiState.yandexInstalled) R.string.installed else R.string.not_installed),
                    isInstalled = uiState.yandexInstalled,
                    icon = painterResource(id = R.drawable.yandex),
                    onClick = { onEvent(YandexAction) }
                )
                Text(
                    text = stringResource(id = R.string.footer),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(top = 8.dp)
                )
                // lastSync is computed during composition and not on a timer, so the "ago" text
                // only advances when something else triggers a recomposition.
                FilterConfigurationCard(
                    ruleCount = uiState.filterStats.activeFiltersCount,
                    lastSync = formatLastSyncTime(uiState.filterStats.lastSyncTime),
                    onSyncTimeClick = { onEvent(SyncTimeClicked) }
                )
                // Together with the 16dp spacedBy gap and the 16dp bottom padding, this leaves
                // 48dp below the filter card.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

@Composable
private fun formatLastSyncTime(instant: Instant?): String {
    return if (instant != null) {
        val now = Instant.now()
        // between() truncates to whole minutes, and an instant in the future gives a negative
        // count, which falls into the minutes branch.
        val minutes = ChronoUnit.MINUTES.between(instant, now)
        // Thresholds are 60 minutes per hour and 1440 minutes per day, and integer division rounds
        // down.
        when {
            // For example, 59 minutes shows as 59 minutes ago.
            minutes < 60 -> stringResource(R.string.minutes_ago, minutes)
            // 90 minutes gives 1 hour and 1439 gives 23 hours; from 1440 on the else branch
            // applies, so 2879 minutes still shows as 1 day.
            minutes < 1440 -> stringResource(R.string.hours_ago, minutes / 60)
            else -> stringResource(R.string.days_ago, minutes / 1440)
        }
    } else {
        // A missing sync time gets its own message instead of a relative time.
        stringResource(R.string.never_synced)
    }
}
