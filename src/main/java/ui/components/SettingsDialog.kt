/*
 * Shows a settings dialog whose analytics switch mirrors the view model's analyticsEnabled flow
 * and reports each toggle back through onAnalyticsChanged. SettingsDialog collects that flow as
 * state and hands the current Boolean to SettingsContent, which builds an AlertDialog holding the
 * preferences section and a row of link buttons. SettingsPreferencesSection keeps its own switch
 * state seeded from that value, so a toggle shows at once, and a later emission from the view
 * model replaces it. Dismissing the dialog and tapping the OK text both call onDialogDismiss, and
 * neither one changes the setting.
 */
package ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.pelvitec.home.HomeViewModel
import com.pelvitec.home.R

import java.util.Locale

@Composable
fun SettingsDialog(
    onDialogDismiss: () -> Unit,
    homeViewModel: HomeViewModel
) {
    // Recomposes the dialog whenever the view model emits a new analyticsEnabled value.
    val analyticsEnabledState =
        homeViewModel.analyticsEnabled.collectAsState()
    // Only a plain Boolean and callbacks go down to SettingsContent, so the composables below
    // never reach the view model themselves.
    SettingsContent(analyticsEnabledState.value, onChange = { value ->
        homeViewModel.onAnalyticsChanged(value)
    }, onDialogDismiss = onDialogDismiss)
}

@Composable
private fun SettingsContent(
    analyticsEnabled: Boolean,
    onChange: (Boolean) -> Unit,
    onDialogDismiss: () -> Unit
) {
    val onDismiss = { onDialogDismiss() }

    // Read here so that the dialog width below can follow the current screen width in dp.
    val configuration = LocalConfiguration.current

    // With usePlatformDefaultWidth set to false, the platform width cap is off and widthIn leaves
    // 40 dp clear on each side instead, so on a 400 dp wide screen the dialog is at most 320 dp
    // wide.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Text(
                text = stringResource(id = android.R.string.ok),
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .clickable { onDialogDismiss() })
        },
        modifier = Modifier.widthIn(max = (configuration.screenWidthDp.dp - 80.dp)),
        title = { Text(text = stringResource(id = R.string.title_settings)) },
        text = {
            Column(
                Modifier
                    .verticalScroll(rememberScrollState())
            ) {
                Divider()
                SettingsPreferencesSection(analyticsEnabled = analyticsEnabled, onChange = onChange)
                // The top padding puts space between the switch row and the link buttons.
                Divider(Modifier.padding(top = 8.dp))
                SettingsLinks()
            }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}

/**
 * Draws a heading and one switch row, and passes each value the user sets to onChange.
 */
@Composable
private fun SettingsPreferencesSection(analyticsEnabled: Boolean, onChange: (Boolean) -> Unit) {
    // Local switch state, seeded again whenever the incoming value changes
    val checkedState = remember(analyticsEnabled) { mutableStateOf(analyticsEnabled) }

    Text(
        text = stringResource(id = R.string.title_settings_preferences),
        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
        style = MaterialTheme.typography.titleSmall
    )

    Column {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(12.dp), verticalAlignment = Alignment.CenterVertically
        ) {
            // The local state is updated before reporting the change, so the switch redraws
            // without waiting for analyticsEnabled to come back. Later changes to
            // analyticsEnabled move the switch too.
            Switch(checked = checkedState.value, onCheckedChange = {
                checkedState.value = it
                onChange(it)
            })

            // Keeps 8 dp between the switch and its label.
            Spacer(modifier = Modifier.size(8.dp))
            Text(text = stringResource(id = R.string.label_settings_enabled_option))
        }
    }
}

/**
 * Lays out link buttons centred with 16 dp gaps, wrapping onto new lines when the row is too
 * narrow; it currently holds a single button.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SettingsLinks() {
    FlowRow(
        Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)
    ) {
        // A local composable, so it can read composition locals such as LocalUriHandler when it is
        // called inside the FlowRow.
        @Composable
        fun projectPageButton() {
            val uriHandler = LocalUriHandler.current
            // Opens the project page through the platform URI handler; the address is fixed in
            // code.
            TextButton(onClick = {
                uriHandler.openUri("https://project.example/")
            }) {
                // Uppercasing with Locale.ROOT keeps the label independent of the device locale,
                // so rules such as the Turkish dotted i do not alter it.
                Text(
                    text = stringResource(id = R.string.action_github).uppercase(Locale.ROOT),
                    textAlign = TextAlign.Center
                )
            }
        }

        projectPageButton()
    }
}
