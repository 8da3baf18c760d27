/*
 * Renders a placeholder column that fills its parent, centring a title and a muted body text, both
 * taken from string resources.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pelvitec.filters.R

/** Shown when there are no filters yet; it scrolls, so the pull-to-refresh around it can be pulled. */
@Composable
fun EmptyTabState() {
    // verticalScroll comes before padding, so the 32dp padding lies inside the scrolled content
    // and scrolls with the texts; the 8dp spacing separates the two texts.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The title uses titleMedium in the default text color.
        Text(stringResource(R.string.filter_empty_title), style = MaterialTheme.typography.titleMedium)
        // The body is drawn in onSurfaceVariant and centre-aligned, so wrapped lines stay centred
        // under the title.
        Text(
            stringResource(R.string.filter_empty_body),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
