/*
 * Builds the onboarding welcome screen from stateless Compose functions that read every string and
 * image from app resources. WelcomeScreen stacks the icon, title, description, analytics opt-in
 * card, legal links and continue button in one scrolling column. The caller passes in the current
 * opt-in flag. User actions go back out through onAnalyticsToggled, onLinkClicked (with a URL
 * taken from resources) and onContinue. Apart from the scroll position, nothing here holds state,
 * so the checkbox changes only when the caller recomposes with a new flag.
 */
package onboarding.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.onboarding.ui.ContinueButton
import com.pelvitec.onboarding.R

/**
 App icon in a circle with a tonal surface background.
 */
@Composable
private fun MelveLixIcon(
    iconSize: Dp
) {
    // The circle background and the image share iconSize, so the image covers the whole box and
    // the TopStart alignment has no offset to apply.
    Box(
        modifier = Modifier
            .size(iconSize)
            .background(
                color = MaterialTheme.colorScheme.surfaceColorAtElevation(2.dp),
                shape = CircleShape
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(R.drawable.ic_ad_clear_icon),
            contentDescription = stringResource(R.string.onboarding_welcome_subtitle),
            modifier = Modifier.size(iconSize)
        )
    }
}

/**
 Onboarding welcome screen.

 Shows app branding, description, analytics opt-in card,
 terms and privacy links, and a continue button.
 */
@Composable
fun WelcomeScreen(
    onContinue: () -> Unit,
    helpUsImproveEnabled: Boolean,
    onAnalyticsToggled: (Boolean) -> Unit,
    onLinkClicked: (String) -> Unit
) {
    // Modifier order matters here: the 24dp padding and the system-bar insets come before
    // verticalScroll, so they frame a fixed viewport and only the content inside scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // -- Top spacer --
        Spacer(Modifier.height(48.dp))

        // -- App icon --
        MelveLixIcon(
            iconSize = 128.dp
        )

        // -- Title --
        WelcomeTitle()

        // -- Description --
        AppDescriptionText()

        // spacedBy adds 16dp on each side of this spacer, so the description and the card end up
        // 16 + 32 + 16 = 64dp apart.
        Spacer(Modifier.height(32.dp))

        // -- Analytics card --
        HelpUsImproveCard(
            enabled = helpUsImproveEnabled,
            onToggled = onAnalyticsToggled
        )

        // -- Flex spacer pushing bottom content down --
        Spacer(modifier = Modifier.weight(1f))

        // -- Terms and privacy links --
        PrivacyUrlText(onLinkClicked = onLinkClicked)

        // -- Continue button --
        ContinueButton(
            onContinue = onContinue,
            text = stringResource(R.string.onboarding_continue)
        )
    }
}

/**
 * Stacks a muted titleMedium line above a larger headlineMedium subtitle, 4dp apart, both centred.
 */
@Composable
private fun WelcomeTitle() {
        Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = stringResource(R.string.onboarding_welcome_title),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        // FontWeight.Normal overrides whatever weight headlineMedium carries, so the subtitle
        // stays regular weight.
        Text(
            text = stringResource(R.string.onboarding_welcome_subtitle),
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Centred body paragraph in the muted onSurfaceVariant colour, matching the title line above it.
 */
@Composable
private fun AppDescriptionText() {
        Text(
        text = stringResource(R.string.onboarding_welcome_description),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center
    )
}

/**
 * Shows the analytics opt-in, with enabled as the current choice and onToggled receiving the
 * requested new value.
 */
@Composable
private fun HelpUsImproveCard(
    enabled: Boolean,
    onToggled: (Boolean) -> Unit
) {
        // The card uses the surfaceContainerLow colour with a 1dp default elevation, so it sits
        // slightly apart from the screen background.
        Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 1.dp
        )
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(
                text = stringResource(R.string.onboarding_analytics_title),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Normal
            )
            // Leaves 12dp between the card heading and the toggle row, inside the card's 20dp
            // padding.
            Spacer(Modifier.height(12.dp))
            // The whole row toggles the checkbox
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(
                        value = enabled,
                        role = Role.Checkbox,
                        onValueChange = onToggled
                    ),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // A null onCheckedChange makes the checkbox display-only, so the row is the single
                // click target and accessibility sees a single checkbox control.
                Checkbox(
                    checked = enabled,
                    onCheckedChange = null
                )
                // weight(1f) gives the text the width left after the checkbox and the 12dp gap, so
                // long descriptions wrap instead of pushing the checkbox aside.
                Text(
                    text = stringResource(R.string.onboarding_analytics_description),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * Builds one centred sentence with two clickable spans that report a URL through onLinkClicked
 * instead of opening it directly.
 */
@Composable
fun PrivacyUrlText(
    onLinkClicked: (String) -> Unit
) {
    // Both URLs are read here, outside the link lambdas, because stringResource is composable and
    // the click listeners are not.
    val googlePlayUrl = stringResource(R.string.onboarding_google_play_url)
    val privacyPolicyUrl = stringResource(R.string.onboarding_privacy_policy_url)
        Text(
        text = buildAnnotatedString {
            // The sentence is built as prefix, terms link, middle text, privacy link. Each piece
            // comes from its own string resource, in that order.
            append(stringResource(R.string.onboarding_privacy_prefix_start))
            // The terms-of-service span sends the URL from onboarding_google_play_url. It is
            // coloured with the theme primary so it stands out from the onSurface text.
            withLink(
                LinkAnnotation.Clickable(
                    tag = "terms link",
                    styles = TextLinkStyles(
                        style = SpanStyle(color = MaterialTheme.colorScheme.primary)
                    ),
                    linkInteractionListener = { onLinkClicked(googlePlayUrl) }
                )
            ) {
                append(stringResource(R.string.onboarding_terms_of_service_link))
            }
            // The middle text joins the two link spans, so the sentence reads correctly only if
            // the resource strings are written to fit this order.
            append(stringResource(R.string.onboarding_privacy_prefix_mid))
            // The privacy span is built the same way as the terms span but sends privacyPolicyUrl.
            // Its tag is the only other difference.
            withLink(
                LinkAnnotation.Clickable(
                    tag = "privacy link",
                    styles = TextLinkStyles(
                        style = SpanStyle(color = MaterialTheme.colorScheme.primary)
                    ),
                    linkInteractionListener = { onLinkClicked(privacyPolicyUrl) }
                )
            ) {
                append(stringResource(R.string.onboarding_privacy_policy_link))
            }
        },
        color = MaterialTheme.colorScheme.onSurface,
        textAlign = TextAlign.Center
    )
}
