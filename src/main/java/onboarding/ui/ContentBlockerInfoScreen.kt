/*
 * Shows one onboarding screen in Jetpack Compose that explains the content blocker and ends with a
 * single continue button. ContentBlockerInfoScreen hosts a scrollable, centred column, and private
 * helpers supply the header text, three feature rows and the footer button. The only data passed
 * down is the onContinue callback, which goes from the screen to the footer's button. The only
 * state created here is the remembered scroll position.
 */
package onboarding.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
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
import onboarding.R
import onboarding.ui.components.FeatureBulletRow
import onboarding.ui.components.PrimaryButton

@Composable
private fun ContentBlockerInfoHeader() {
    // The 16 dp spacedBy gap also applies next to the two empty Spacers, so each adds a 16 dp gap
    // even though it has no size of its own.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Spacer(modifier = Modifier)

        // The headline string takes the app name as a format argument. The body below fills in the
        // content blocker name the same way.
        Text(
            text = stringResource(R.string.onboarding_content_blocker_headline, stringResource(R.string.app_name)),
            style = MaterialTheme.typography.headlineLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )

        Text(
            text = stringResource(R.string.onboarding_content_blocker_body, stringResource(R.string.content_blocker_name)),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier)
    }
}

@Composable
private fun ContentBlockerFeatures() {
    // The rows are emitted in order into the caller's layout, here the spacedBy column in
    // ContentBlockerInfoContent, so each row sits 16 dp from the next.
    FeatureBulletRow(
        emoji = "\ud83d\udeab",
        title = stringResource(R.string.onboarding_content_blocker_feature1_title),
        body = stringResource(R.string.onboarding_content_blocker_feature1_body),
    )
    FeatureBulletRow(
        emoji = "\ud83d\udd12",
        title = stringResource(R.string.onboarding_content_blocker_feature2_title),
        body = stringResource(R.string.onboarding_content_blocker_feature2_body),
    )
    FeatureBulletRow(
        emoji = "\u26a1",
        title = stringResource(R.string.onboarding_content_blocker_feature3_title),
        body = stringResource(R.string.onboarding_content_blocker_feature3_body),
        trailingContent = {
            Text(
                text = stringResource(R.string.onboarding_content_blocker_feature3_note),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary,
            )
        },
    )
}

@Composable
private fun ContentBlockerInfoFooter(
    onContinue: () -> Unit,
) {
    PrimaryButton(
        onClick = onContinue,
        text = stringResource(R.string.onboarding_content_blocker_cta),
    )
}

@Composable
private fun ContentBlockerInfoContent() {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        ContentBlockerInfoHeader()
        ContentBlockerFeatures()
        // Together with the 16 dp column gap before it, this leaves 40 dp below the last feature
        // row.
        Spacer(modifier = Modifier.height(24.dp))
    }
}

@Composable
fun ContentBlockerInfoScreen(
    onContinue: () -> Unit,
) {
    // The modifiers apply in order: the system bar insets sit outside the scroll container, and
    // the 16 dp padding sits inside the scrollable content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ContentBlockerInfoContent()

        // Pushes the footer towards the bottom of the screen
        Spacer(modifier = Modifier.weight(1f))

        // The footer only forwards onContinue to the button.
        ContentBlockerInfoFooter(onContinue = onContinue)
    }
}
