/*
 * Renders a clickable full-width card that shows a 48dp image beside a column of title,
 * description and status text. The status is colored with the theme's primary color when
 * isInstalled is true and its error color otherwise. All content comes from the parameters; the
 * card holds no state and reports taps only through onClick.
 */
package ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

/** A browser's card on the home screen: its logo, name, description and install status. */
@Composable
fun BrowserCard(
    title: String,
    description: String,
    statusText: String,
    isInstalled: Boolean,
    icon: Painter,
    onClick: () -> Unit
) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The logo has no content description, so screen readers announce only the texts
            // beside it.
            Image(painter = icon, contentDescription = null, modifier = Modifier.size(48.dp))
            // weight(1f) gives the text column all the width left after the image and the 16dp
            // gaps, so long text wraps instead of widening the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = title, style = MaterialTheme.typography.titleMedium)
                Text(text = description, style = MaterialTheme.typography.bodyMedium)
                // statusText is shown as given and isInstalled only picks its color, so the caller
                // must keep the two consistent.
                Text(
                    text = statusText,
                    style = MaterialTheme.typography.labelLarge,
                    color = if (isInstalled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
                )
            }
        }
    }
}
