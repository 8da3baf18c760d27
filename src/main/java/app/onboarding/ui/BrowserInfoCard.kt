/*
 * Draws a clickable full-width card for one browser, with a 48 dp circle holding logoText beside a
 * column of name, description and status. isSamsungBrand chooses between the two fixed circle
 * colours. isSelectedBrowser chooses both the installed or not-installed label and its colour:
 * primary when installed, error otherwise.
 */
package app.onboarding.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelvitec.onboarding.R

/** A browser's card: its letter logo in the brand colour, name, description and install status. */
@Composable
fun BrowserInfoCard(
    name: String,
    description: String,
    onClick: () -> Unit,
    logoText: String,
    isSamsungBrand: Boolean,
    isSelectedBrowser: Boolean,
) {
    // The whole card is the click target, so onClick runs for a tap anywhere on it.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // CircleShape shapes only the fill; the Box still takes a 48 dp square in the layout
            // and centres the text.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(if (isSamsungBrand) Color(0xFF1428A0) else Color(0xFFE52620), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(text = logoText, color = Color.White, fontWeight = FontWeight.Bold)
            }
            // weight(1f) gives the text column all the width left after the logo and the 16 dp
            // gap, so long text wraps instead of widening the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = name, style = MaterialTheme.typography.titleMedium)
                Text(text = description, style = MaterialTheme.typography.bodyMedium)
                // The status comes only from isSelectedBrowser; nothing here checks what is
                // installed on the device.
                Text(
                    text = stringResource(if (isSelectedBrowser) R.string.browser_installed else R.string.browser_not_installed),
                    style = MaterialTheme.typography.labelLarge,
                    color = if (isSelectedBrowser) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
                )
            }
        }
    }
}
