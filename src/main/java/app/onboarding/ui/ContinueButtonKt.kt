package app.onboarding.ui

import androidx.compose.foundation.layout.f
import androidx.compose.foundation.layout.g
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ContinueButton(
    onContinue: () -> Unit,
    text: String,
    enabled: Boolean = true,
) {
    // The button fills the available width, and onContinue is passed straight through as the click
    // handler.
    androidx.compose.material3.f(
        onClick = onContinue,
        modifier = Modifier.f().g(48.dp),
        enabled = enabled,
        colors = ButtonDefaults.b(
            MaterialTheme.colorScheme.I(),
        ),
    ) {
        Text(
            text = text,
            style =
            MaterialTheme.typography
                .s(),
        )
    }
}
