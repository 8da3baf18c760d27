package com.pelvitec.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import onboarding.ui.WelcomeScreen
import onboarding.ui.browserInstallationScreen
import onboarding.ui.contentBlockerInfoScreen

@Composable
fun OnboardingFlow(
    onCompleteOnboarding: () -> Unit,
    onBrowserInteraction: (String) -> Unit,
    onOpenWebsite: (String) -> Unit,
    viewModel: OnboardingViewModel
) {
    val uiState by viewModel.uiStateFlow.collectAsState()
    val step by viewModel.stepFlow.collectAsState()
    
    // Обработка завершения онбординга
    LaunchedEffect(uiState.isCompleted) {
        // The effect also runs on first composition with isCompleted false, so the check stops the
        // callback firing before completion.
        if (uiState.isCompleted) {
            onCompleteOnboarding()
        }
    }
    
    // Обработка действий с браузером
    LaunchedEffect(uiState.pendingAction) {
        uiState.pendingAction?.let { action ->
            when (action) {
                is BrowserSetupAction.InstallBrowser -> {
                    onBrowserInteraction(action.browserType)
                }
                is BrowserSetupAction.ConfigureBrowser -> {
                    onBrowserInteraction(action.browserType)
                }
            }
            // The effect is keyed on pendingAction and reruns only when that value changes, so the
            // view model is called after each handled action.
            viewModel.clearSelectedApp()
        }
    }
    
    // Обработка открытия URL
    LaunchedEffect(uiState.privacyUrl) {
        uiState.privacyUrl?.let { url ->
            onOpenWebsite(url.toString())
            
            // Called after the URL is handed off, since this effect reruns only when privacyUrl
            // changes.
            viewModel.resetState()
        }
    }

    // The screen shown follows stepFlow alone, while each screen's data comes from uiState.
    when (step) {
        OnboardingStep.WELCOME -> {
            WelcomeScreen(
                onContinue = viewModel::onExplanationOpen,
                analyticsEnabled = uiState.analyticsEnabled,
                onAnalyticsChange = viewModel::onAnalyticsToggled,
                onLinkClick = viewModel::onLinkClicked
            )
        }
        OnboardingStep.EXPLANATION -> {
            contentBlockerInfoScreen(
                onContinue = viewModel::onBrowserInstallationOpen
            )
        }
        OnboardingStep.BROWSER_INSTALLATION -> {
            browserInstallationScreen(
                onSelectSamsung = { viewModel.onAppSelected(AppType.SAMSUNG) },
                onSelectYandex = { viewModel.onAppSelected(AppType.YANDEX) },
                onContinue = viewModel::onCompleteOnboarding,
                uiState = uiState
            )
        }
    }
}
