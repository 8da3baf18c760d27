/*
 * Draws a full-width text button with a bold label and a small forward arrow, and calls onClick
 * when it is tapped.
 */
package ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelvitec.home.R

/** The promotion banner (what AdxPromotionBannerComposables renders): label, 8dp gap, arrow. */
@Composable
fun AdxPromotionBanner(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Full width is added on top of whatever modifier the caller passes, so the whole row is the
    // tap target.
    TextButton(onClick = onClick, modifier = modifier.fillMaxWidth()) {
        // The label is the banner_action_label resource, formatted with the highlight_name string
        // as its argument.
        Text(
            text = stringResource(R.string.banner_action_label, stringResource(R.string.highlight_name)),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.width(8.dp))
        // With a null contentDescription, accessibility services read only the label, and the
        // arrow is treated as decoration.
        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(20.dp))
    }
}
