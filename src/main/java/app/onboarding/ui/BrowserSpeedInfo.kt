/*
 * Shows one horizontal strip that contrasts a slow state with an optimized one. The left side has
 * a symbol and a description, the middle has an arrow kept centred by two flexible spacers, and
 * the right side has a symbol and a browser-named message. All text comes from string resources,
 * and all colours and styles come from MaterialTheme.
 */
package app.onboarding.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.f
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.r
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.pelvitec.onboarding.R

@Composable
fun BrowserSpeedInfoContent(modifier: Modifier = Modifier) {
    // The outer container applies its own 8dp padding and an 8dp-elevation surface colour. The
    // caller's modifier is not used here but is passed to the inner Row.
    androidx.compose.material3.c(
        modifier = Modifier.padding(8.dp),
        colors =
            CardDefaults.b(
                MaterialTheme.colorScheme.surfaceColorAtElevation(8.dp),
            ),
    ) {
        Row(
            modifier = modifier.f().padding(16.dp),
            horizontalArrangement = Arrangement.d(),
            verticalAlignment = Alignment.i(),
        ) {
            // The text is a surrogate-pair escape, so it renders as a single character.
            Text(
                text = "\uD83D\uDC0C",
                style = MaterialTheme.typography.o(),
            )
            Text(
                text = stringResource(R.browser_speed_desc),
                modifier = Modifier.r(4.dp),
                color = MaterialTheme.colorScheme.k(),
                style = MaterialTheme.typography.c(),
            )
            // The two spacers have equal weights of 1f, so they split the leftover width evenly.
            // For example, 60dp of free width gives 30dp on each side, which keeps the arrow
            // midway between the two groups.
            Spacer(
                modifier = Modifier.weight(1f),
            )
            Text(
                text = "→",
                modifier = Modifier.padding(horizontal = 8.dp),
                color = MaterialTheme.colorScheme.A(),
                style = MaterialTheme.typography.a(),
            )
            Spacer(
                modifier = Modifier.weight(1f),
            )
            Text(
                text = "\uD83D\uDE80",
                style = MaterialTheme.typography.o(),
            )
            // The firefox string is resolved first and then passed as the format argument of the
            // optimized message.
            Text(
                text =
                    stringResource(
                        R.browser_speed_optimized,
                        stringResource(R.firefox),
                    ),
                modifier = Modifier.r(4.dp),
                color = MaterialTheme.colorScheme.b0(),
                style = MaterialTheme.typography.c(),
            )
        }
    }
}
