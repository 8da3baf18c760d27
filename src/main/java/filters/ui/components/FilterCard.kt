/*
 * Shows one catalog filter from its metadata and its local record, if any. A missing local record
 * counts as disabled and NOT_DOWNLOADED. Tapping anywhere on the row reports the filter id and new
 * value through onEnabledChanged; the Switch only mirrors that state. The retry and update buttons
 * both call onRetry with the filter id.
 */
package filters.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.filter.FilterMetadata
import app.filter.LocalFilter
import com.pelvitec.filters.R
import com.pelvitec.ixlavex.internal.repository.models.FilterDownloadStatus
import com.pelvitec.ixlavex.internal.repository.models.FilterPriority

/**
 * One filter of the catalog: name, recommended mark, description and download state, with a switch
 * that enables or disables it. A failed download offers a retry, a pending update its download.
 * While [isUpdating] or downloading, the switch and actions are off.
 */
@Composable
fun FilterCard(
    filter: FilterMetadata,
    localFilter: LocalFilter?,
    onEnabledChanged: (String, Boolean) -> Unit,
    onRetry: (String) -> Unit,
    isUpdating: Boolean = false,
) {
    // Anything but true counts as off, including a missing local record.
    val enabled = localFilter?.enabled == true
    // A missing local record reads as NOT_DOWNLOADED.
    val status = localFilter?.downloadStatus ?: FilterDownloadStatus.NOT_DOWNLOADED
    // busy turns off the toggle and both buttons; e.g. DOWNLOADED with isUpdating false gives busy
    // false, DOWNLOADING gives true.
    val busy = isUpdating || status == FilterDownloadStatus.DOWNLOADING
    Card(modifier = Modifier.fillMaxWidth()) {
        // The whole row is toggleable with Role.Switch, so a tap anywhere flips the value and
        // accessibility services announce a switch; the callback gets filter.id and the new value.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .toggleable(value = enabled, enabled = !busy, role = Role.Switch) { onEnabledChanged(filter.id, it) }
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the texts all width the Switch leaves free.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(filter.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                if (filter.priority == FilterPriority.RECOMMENDED) {
                    Text(
                        stringResource(R.string.filter_recommended),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                Text(
                    filter.description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // isUpdating overrides the status text; otherwise statusText maps the download
                // state. Only FAILED uses the error color.
                Text(
                    stringResource(if (isUpdating) R.string.filter_status_updating else statusText(status)),
                    style = MaterialTheme.typography.labelMedium,
                    color = if (status == FilterDownloadStatus.FAILED) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // With onCheckedChange null, the Switch handles no taps itself, so each tap reaches
            // only the row's toggleable and is handled once.
            Switch(checked = enabled, onCheckedChange = null, enabled = !busy)
        }
        // Buttons appear below the row only for FAILED and PENDING_UPDATE; both call onRetry and
        // differ only in their content lambdas.
        when (status) {
            FilterDownloadStatus.FAILED -> TextButton(
                onClick = { onRetry(filter.id) },
                enabled = !busy,
                modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
                content = FilterCardSingletons.textButtonLambda,
            )
            FilterDownloadStatus.PENDING_UPDATE -> TextButton(
                onClick = { onRetry(filter.id) },
                enabled = !busy,
                modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
                content = FilterCardSingletons.secondTextButtonLambda,
            )
            else -> Unit
        }
    }
}

/**
 * The when covers every FilterDownloadStatus and returns a string resource id; as an exhaustive
 * expression, it stops compiling when an entry is added until that entry is mapped here.
 */
private fun statusText(status: FilterDownloadStatus): Int =
    when (status) {
        FilterDownloadStatus.NOT_DOWNLOADED -> R.string.filter_status_not_downloaded
        FilterDownloadStatus.DOWNLOADING -> R.string.filter_status_downloading
        FilterDownloadStatus.DOWNLOADED -> R.string.filter_status_downloaded
        FilterDownloadStatus.FAILED -> R.string.filter_status_failed
        FilterDownloadStatus.PENDING_UPDATE -> R.string.filter_status_update_pending
    }
