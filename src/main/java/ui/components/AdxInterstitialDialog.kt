/*
 * Builds the promotion interstitial as a Material 3 AlertDialog whose texts all come from string
 * resources, several of them format strings filled with other resources. A tap outside or the back
 * action calls onDismiss, the same callback as the text button, while onConfirm is called only
 * from the confirm button. Neither callback closes the dialog by itself: it stays up as long as
 * the caller keeps composing it.
 */
package ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvitec.home.R

/**
 * The promotion interstitial (what AdxInterstitialDialogComposables renders): an info card and a
 * feature card, a confirm button that opens the store page and a dismiss text button.
 */
@Composable
fun AdxInterstitialDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Read once and passed to three formats: the info card's title and body, and the second
    // feature line.
    val subject = stringResource(R.string.subject_name)
    // The icon, the text slot's two cards and the two buttons each fill one AlertDialog slot.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = {
            Icon(
                Icons.Outlined.Star,
                contentDescription = stringResource(R.string.dialog_icon_description),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // The enclosing column puts 16 dp between the two cards, and each card pads its
                // content by 20 dp.
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(20.dp)) {
                        Text(stringResource(R.string.info_card_title, subject), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(12.dp))
                        // info_card_body takes three arguments in this order: subject, then the
                        // first and second detail strings. Changing the resource's placeholders
                        // means changing this call too.
                        Text(
                            stringResource(R.string.info_card_body, subject, stringResource(R.string.body_detail_first), stringResource(R.string.body_detail_second)),
                            style = MaterialTheme.typography.bodyMedium,
                            lineHeight = 20.sp
                        )
                    }
                }
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(20.dp)) {
                        // The card title is a format filled with highlight_name.
                        Text(
                            stringResource(R.string.feature_card_title, stringResource(R.string.highlight_name)),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold
                        )
                        // 16 dp separates the title from the first line, and 12 dp separates each
                        // line from the next.
                        Spacer(modifier = Modifier.height(16.dp))
                        FeatureItem(stringResource(R.string.feature_line_first))
                        Spacer(modifier = Modifier.height(12.dp))
                        // Only the second feature line takes an argument, the same subject used by
                        // the info card.
                        FeatureItem(stringResource(R.string.feature_line_second, subject))
                        Spacer(modifier = Modifier.height(12.dp))
                        FeatureItem(stringResource(R.string.feature_line_third))
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = onConfirm) {
                // The label is a format filled with the action's name.
                Text(stringResource(R.string.primary_action_label, stringResource(R.string.primary_action_name)), fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.width(8.dp))
                // The arrow has no content description, so accessibility services read only the
                // label.
                Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(20.dp))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // bodyMedium and onSurfaceVariant give the dismiss label less weight than the bold
                // confirm label.
                Text(
                    stringResource(R.string.secondary_action_label, stringResource(R.string.secondary_action_name)),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    )
}

/** One line of the feature card: a check mark and its text. */
@Composable
fun FeatureItem(text: String) {
    // The check mark is centred vertically against the text, so with a wrapped line it sits at the
    // middle of the block rather than beside the first line.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon has no content description, so only the text is read aloud. It is tinted with
        // the theme's primary colour.
        Icon(Icons.Filled.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}
