/*
 * Draws a full-width, 48 dp tall button whose background is the theme's primary colour, labelled
 * with the given text in labelLarge style.
 */
package app.onboarding.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * enabled defaults to true; when it is false, the button ignores taps.
 */
@Composable
fun ContinueButton(
    onContinue: () -> Unit,
    text: String,
    enabled: Boolean = true,
) {
    // The button fills the available width, and onContinue is passed straight through as the click
    // handler.
    Button(
        onClick = onContinue,
        modifier = Modifier.fillMaxWidth().height(48.dp),
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            MaterialTheme.colorScheme.primary,
        ),
    ) {
        // The label takes its colour from the button's content colour, which buttonColors leaves
        // at its default.
        Text(
            text = text,
            style =
            MaterialTheme.typography
                .labelLarge,
        )
    }
}
