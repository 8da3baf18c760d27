/*
 * Renders a full-width, theme-colored card with light elevation. Inside is one row with a large
 * glyph beside the caller's description, the two vertically centered.
 */
package ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card showing a lightbulb icon next to a short explanation text.
 */
@Composable
fun ExplanationCard(description: String) {
    // The container and text colors both come from the current MaterialTheme, so the card follows
    // theme changes without extra parameters.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The glyph is drawn at 24sp, and its 16dp end padding sets the gap before the
            // description.
            Text(
                text = "\uD83D\uDCA1",
                modifier = Modifier
                    .padding(end = 16.dp),
                fontSize = 24.sp
            )

            // No maxLines is set, so a long description wraps onto as many lines as it needs.
            Text(
                text = description,
                color = MaterialTheme.colorScheme.onSurface,
                lineHeight = 22.sp,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
