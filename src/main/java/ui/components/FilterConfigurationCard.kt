/*
 * Shows a clickable card with the active filter count and the last-sync text; tapping anywhere on
 * the card calls onSyncTimeClick.
 */
package ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelvitec.home.R

/** The filter lists' card: how many filters are active and when they were last synced. */
@Composable
fun FilterConfigurationCard(ruleCount: Int, lastSync: String, onSyncTimeClick: () -> Unit) {
    Card(onClick = onSyncTimeClick, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            // filter_count is formatted with ruleCount, while lastSync is shown unchanged, so the
            // caller formats the time.
            Text(text = stringResource(R.string.filter_count, ruleCount), style = MaterialTheme.typography.titleMedium)
            Text(text = lastSync, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
