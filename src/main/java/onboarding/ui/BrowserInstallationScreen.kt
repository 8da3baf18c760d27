/*
 * Renders the browser-installation onboarding step as a scrollable column holding a header, two
 * browser cards and a footer button. The caller supplies the install state and three callbacks.
 * State flows down into the cards' selection flags and the footer's enabled flag, and taps flow
 * back up through the callbacks unchanged. The screen keeps no state of its own beyond its scroll
 * position, so it redraws from whatever state the caller passes next.
 */
package onboarding.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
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
import app.onboarding.ui.BrowserInfoCard
import app.onboarding.ui.ContinueButton
import com.pelvitec.onboarding.BrowserInstallationState
import com.pelvitec.onboarding.BrowserLogos
import com.pelvitec.onboarding.R

/**
 * Onboarding screen that offers Samsung Internet and Yandex Browser,
 * with a skip button at the bottom.
 */
@Composable
fun BrowserInstallationScreen(
    onSamsungBrowserClicked: () -> Unit,
    onYandexBrowserClicked: () -> Unit,
    onSkip: () -> Unit,
    state: BrowserInstallationState = BrowserInstallationState(),
) {
    // The footer button is enabled only when the state reports at least one of the two browsers
    // installed. With both flags false it stays disabled.
    val buttonsEnabled = state.isYandexInstalled || state.isSamsungInstalled
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Card clicks are forwarded as given, so what a tap actually does is decided entirely by
        // the caller.
        BrowserSelectionContent(state, onSamsungBrowserClicked, onYandexBrowserClicked)
        Spacer(modifier = Modifier.weight(1f))
        // The skip callback goes into the button's continue slot and is shown with the skip label.
        BrowserInstallationFooter(enabled = buttonsEnabled, onSkip)
    }
}

/**
 * Wraps ContinueButton and fixes its label to the skip string resource, while the action and the
 * enabled flag still come from the caller.
 */
@Composable
private fun BrowserInstallationFooter(
    enabled: Boolean,
    onContinue: () -> Unit,
) {
    ContinueButton(
        onContinue = onContinue,
        text = stringResource(R.string.onboarding_skip),
        enabled = enabled
    )
}

@Composable
private fun BrowserSelectionContent(
    state: BrowserInstallationState,
    onSamsungBrowserClicked: () -> Unit,
    onYandexBrowserClicked: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        BrowserSelectionHeader()
        BrowserOptions(state, onSamsungBrowserClicked, onYandexBrowserClicked)
        // BrowserOptions emits both cards straight into this column, so the cards are also 16dp
        // apart. The column's 16dp spacing plus this 24dp spacer leaves 40dp below the second
        // card.
        Spacer(modifier = Modifier.height(24.dp))
    }
}

@Composable
private fun BrowserSelectionHeader() {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Empty spacers add the column's spacing above and below the texts
        Spacer(modifier = Modifier)
        Text(
            text = stringResource(R.string.onboarding_browser_title),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
        )
        // The bold string is passed as a format argument to the subtitle resource. Because
        // stringResource returns a plain String, the argument is inserted with no styling of its
        // own.
        Text(
            text = stringResource(
                R.string.onboarding_browser_subtitle,
                stringResource(R.string.onboarding_browser_subtitle_bold)
            ),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(modifier = Modifier)
    }
}


/**
 * Emits its two cards with no wrapping layout, so the caller's column arranges them. Each card's
 * selected flag is copied directly from that browser's installed flag.
 */
@Composable
private fun BrowserOptions(
    state: BrowserInstallationState,
    onSamsungBrowserClicked: () -> Unit,
    onYandexBrowserClicked: () -> Unit,
) {
    BrowserInfoCard(
        name = stringResource(R.string.samsung_internet_name),
        description = stringResource(R.string.samsung_internet_description),
        onClick = onSamsungBrowserClicked,
        logoText = BrowserLogos.samsung,
        isSamsungBrand = true,
        isSelectedBrowser = state.isSamsungInstalled,
    )
    BrowserInfoCard(
        name = stringResource(R.string.yandex_browser_name),
        description = stringResource(R.string.yandex_browser_description),
        onClick = onYandexBrowserClicked,
        logoText = BrowserLogos.yandex,
        isSamsungBrand = false,
        isSelectedBrowser = state.isYandexInstalled,
    )
}
