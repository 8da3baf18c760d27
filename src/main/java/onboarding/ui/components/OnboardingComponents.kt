/*
 * Two Compose pieces built on Material 3. FeatureBulletRow puts an emoji beside a column of title,
 * body and optional extra content, and PrimaryButton is a full-width button 48 dp tall. Both take
 * their text styles and colours from MaterialTheme, so they follow the theme that wraps them.
 */
package onboarding.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** An emoji beside a title and its body, with optional content under them. */
@Composable
fun FeatureBulletRow(
    emoji: String,
    title: String,
    body: String,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    // The emoji keeps its own width, with 12 dp between it and the column of texts.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(text = emoji, style = MaterialTheme.typography.titleLarge)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(text = title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
            Text(text = body, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // When present, this is drawn under the body with the same 4 dp gap. A null adds
            // neither content nor a gap.
            trailingContent?.invoke()
        }
    }
}

@Composable
fun PrimaryButton(onClick: () -> Unit, text: String) {
    // The height is fixed at 48 dp and the width fills the parent, so a long label is laid out
    // inside that fixed height.
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth().height(48.dp)) {
        Text(text = text, style = MaterialTheme.typography.labelLarge)
    }
}
