/*
 * Shows one onboarding screen at a time, chosen by the view model's step flow, and sends each
 * screen's callbacks to view-model methods. The view model reports results through uiState fields,
 * and three keyed effects pass them on to the host callbacks. After a browser action or a link URL
 * is forwarded, the effect calls back into the view model.
 */
package com.pelvitec.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import onboarding.ui.WelcomeScreen
import onboarding.ui.BrowserInstallationScreen
import onboarding.ui.ContentBlockerInfoScreen

@Composable
fun OnboardingFlow(
    onCompleteOnboarding: () -> Unit,
    onBrowserInteraction: (AppType) -> Unit,
    onOpenWebsite: (String) -> Unit,
    viewModel: OnboardingViewModel
) {
    // Each emission of either flow recomposes this function, so the effects and screens below
    // always read the latest values.
    val uiState by viewModel.uiStateFlow.collectAsState()
    val step by viewModel.stepFlow.collectAsState()
    
    // Обработка завершения онбординга
    LaunchedEffect(uiState.isCompleted) {
        // The effect also runs on first composition, when isCompleted may be false, so this check
        // stops the host from finishing onboarding too early.
        if (uiState.isCompleted) {
            onCompleteOnboarding()
        }
    }
    
    // Обработка действий с браузером
    LaunchedEffect(uiState.browserSetupAction) {
        // A null action skips the whole block, including clearSelectedApp.
        uiState.browserSetupAction?.let { action ->
            when (action) {
                is BrowserSetupAction.InstallBrowser -> {
                    // Both action kinds pass on the same browserType, so the host gets no sign of
                    // whether it was an install or a configure.
                    onBrowserInteraction(action.browserType)
                }
                is BrowserSetupAction.ConfigureBrowser -> {
                    onBrowserInteraction(action.browserType)
                }
            }
            // The effect is keyed on browserSetupAction and reruns only when that value changes, so
            // the view model is called after each handled action.
            viewModel.clearSelectedApp()
        }
    }
    
    // Обработка открытия URL
    LaunchedEffect(uiState.linkUrl) {
        // The URL is turned into a String with toString before it goes to the host.
        uiState.linkUrl?.let { url ->
            onOpenWebsite(url.toString())
            
            // Called after the URL is handed off, since this effect reruns only when linkUrl
            // changes.
            viewModel.resetState()
        }
    }

    when (step) {
        OnboardingStep.WELCOME -> {
            WelcomeScreen(
                onContinue = viewModel::acceptTermsAndContinue,
                helpUsImproveEnabled = uiState.analyticsEnabled,
                onAnalyticsToggled = viewModel::onAnalyticsToggled,
                onLinkClicked = viewModel::onLinkClicked
            )
        }
        OnboardingStep.EXPLANATION -> {
            ContentBlockerInfoScreen(
                onContinue = viewModel::startBrowserInstallation
            )
        }
        OnboardingStep.BROWSER_INSTALLATION -> {
            // onSkip calls the view model's onCompleteOnboarding, not the host callback of the
            // same name.
            BrowserInstallationScreen(
                onSamsungBrowserClicked = { viewModel.onAppSelected(AppType.SAMSUNG) },
                onYandexBrowserClicked = { viewModel.onAppSelected(AppType.YANDEX) },
                onSkip = viewModel::onCompleteOnboarding,
                state = uiState
            )
        }
    }
}
