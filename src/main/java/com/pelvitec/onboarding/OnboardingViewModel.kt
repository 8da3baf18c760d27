/*
 * Drives the onboarding screens, keeping the screen state in one StateFlow and the current step in
 * another, while the UI calls the public methods to change step and record choices. The
 * installed-browser flags come from a coroutine started at construction and again when the
 * installation step starts, and onAppSelected reads them to choose install or configure. Each user
 * action is also logged as an analytics event. Completing onboarding persists the flag before
 * isCompleted is exposed.
 */
package com.pelvitec.onboarding

import app.analytics.AnalyticsEvent
import app.analytics.FirebaseAnalyticsLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import browser.playstore.PackageInstallChecker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import preferences.SharedPreferenceHelper
import java.net.URL

class OnboardingViewModel(
    private val sharedPreferenceHelper: SharedPreferenceHelper,
    private val firebaseReporter: FirebaseAnalyticsLogger,
    private val supportedAppScanner: PackageInstallChecker
) : ViewModel() {

    /**
     * Every update replaces the whole value through copy, so observers of uiStateFlow receive each
     * change as a new value.
     */
    private val uiState = MutableStateFlow(
        BrowserInstallationState()
    )
    val uiStateFlow: StateFlow<BrowserInstallationState> = uiState.asStateFlow()

    private val stepState = MutableStateFlow(OnboardingStep.WELCOME)
    val stepFlow = stepState.asStateFlow()


    /**
     * The stored analytics choice is read synchronously, so the terms and completion events report
     * it. The browser check then runs in a coroutine.
     */
    init {
        // Initialize analytics state from SharedPreferences
        uiState.value = uiState.value.copy(
            analyticsEnabled = sharedPreferenceHelper.isAnalyticsEnabled()
        )

        checkBrowserInstallationStatus()
    }

    /**
     * Only linkUrl is cleared. StateFlow drops a value equal to the current one, so resetting
     * after a link is handled lets a second click on the same URL be emitted again.
     */
    fun resetState() {
        uiState.value = uiState.value.copy(
            linkUrl = null
        )
    }

    /**
     * Runs the same two package checks as checkBrowserInstallationStatus and writes both flags
     * together in one state update.
     */
    fun refreshBrowserStatus() {
        viewModelScope.launch {
            // Check both browsers
            val isSamsungInstalled = supportedAppScanner.isPackageInstalled("com.sec.android.app.sbrowser")
            val isYandexInstalled = supportedAppScanner.isPackageInstalled("com.yandex.browser")

            uiState.value = uiState.value.copy(
                isSamsungInstalled = isSamsungInstalled,
                isYandexInstalled = isYandexInstalled
            )
        }
    }

    /**
     * Both results go into a single copy, so observers never see one flag updated without the
     * other. Until this coroutine finishes, the flags keep whatever values the state already held.
     */
    private fun checkBrowserInstallationStatus() {
        viewModelScope.launch {
            val isSamsungInstalled =
                supportedAppScanner.isPackageInstalled("com.sec.android.app.sbrowser")
            val isYandexInstalled =
                supportedAppScanner.isPackageInstalled("com.yandex.browser")
            
            uiState.value = uiState.value.copy(
                isSamsungInstalled = isSamsungInstalled,
                isYandexInstalled = isYandexInstalled
            )
        }
    }
    
    /**
     * Sends the current analyticsEnabled value, so the event reflects any change made through
     * onAnalyticsToggled before acceptance.
     */
    private fun trackTermsAccepted() {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("accept_terms")
                .addParam(
                    "analytics_enabled",
                    uiState.value.analyticsEnabled
                )
                .build()
        )
    }
    
    /**
     * Enum names are lowercased; for example, YANDEX with INSTALL is logged as browser_type yandex
     * and selection_action install.
     */
    private fun trackBrowserSelected(appType: AppType, action: BrowserSelectionAction) {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("browser_selected")
                .addParam("browser_type", appType.name.lowercase())
                .addParam("selection_action", action.name.lowercase())
                .build()
        )
    }

    private fun trackLinkClicked(url: String) {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("onboarding_link_clicked")
                .addParam("link_url", url)
                .build()
        )
    }

    private fun trackOnboardingCompletedEvent() {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("onboarding_completed")
                .addParam(
                    "analytics_enabled",
                    uiState.value.analyticsEnabled
                )
                .addParam(
                    "samsung_installed",
                    uiState.value.isSamsungInstalled
                )
                .addParam(
                    "yandex_installed",
                    uiState.value.isYandexInstalled
                )
                .build()
        )
    }

    private fun trackStepViewed(step: OnboardingStep) {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("onboarding_step_viewed")
                .addParam("step", step.name.lowercase())
                .build()
        )
    }

    /**
     * The new value goes into the state first and is then persisted. Next the change is reported,
     * and only after that is the collection setting applied.
     */
    fun onAnalyticsToggled(enabled: Boolean) {
        viewModelScope.launch {
            uiState.value = uiState.value.copy(analyticsEnabled = enabled)

            // Save the preference
            sharedPreferenceHelper.setAnalyticsEnabled(enabled)

            // Report the change
            firebaseReporter.logReportingChanged(enabled)

            // Apply the preference to analytics collection
            firebaseReporter.setAnalyticsEnabled(enabled)
        }
    }

    /**
     * The action depends on the installed flag of the chosen browser. With isSamsungInstalled
     * false, SAMSUNG yields InstallBrowser(SAMSUNG) and logs install; with it true, it yields
     * ConfigureBrowser(SAMSUNG) and logs configure. The flags are those of the last completed
     * installation check.
     */
    fun onAppSelected(appType: AppType) {
        viewModelScope.launch {
            when (appType) {
                AppType.SAMSUNG -> {
                    val action = if (uiState.value.isSamsungInstalled) {
                        trackBrowserSelected(appType, BrowserSelectionAction.CONFIGURE)
                        BrowserSetupAction.ConfigureBrowser(appType)
                    } else {
                        trackBrowserSelected(appType, BrowserSelectionAction.INSTALL)
                        BrowserSetupAction.InstallBrowser(appType)
                    }
                    uiState.value = uiState.value.copy(browserSetupAction = action)
                }

                AppType.YANDEX -> {
                    val action = if (uiState.value.isYandexInstalled) {
                        trackBrowserSelected(appType, BrowserSelectionAction.CONFIGURE)
                        BrowserSetupAction.ConfigureBrowser(appType)
                    } else {
                        trackBrowserSelected(appType, BrowserSelectionAction.INSTALL)
                        BrowserSetupAction.InstallBrowser(appType)
                    }
                    uiState.value = uiState.value.copy(browserSetupAction = action)
                }
            }
        }
    }

    fun clearSelectedApp() {
        uiState.value = uiState.value.copy(browserSetupAction = null)
    }
    
    /**
     * The step is logged and switched before the check completes, so the new screen first shows
     * the previous flags and updates when the coroutine writes fresh ones.
     */
    fun startBrowserInstallation() {
        trackStepViewed(OnboardingStep.BROWSER_INSTALLATION)
        stepState.value = OnboardingStep.BROWSER_INSTALLATION
        // Check browser installation status when starting installation step
        checkBrowserInstallationStatus()
    }

    /**
     * The flag is stored before isCompleted is set, so observers reacting to the state
     * find it already persisted.
     */
    fun onCompleteOnboarding() {
        viewModelScope.launch {
            sharedPreferenceHelper.setOnboardingCompleted(true)
            sharedPreferenceHelper.save()
            
            uiState.value = uiState.value.copy(isCompleted = true)
            
            // Track onboarding completion
            trackOnboardingCompletedEvent()
        }
    }

    fun acceptTermsAndContinue() {
        trackTermsAccepted()
        // Move on to the explanation step
        trackStepViewed(OnboardingStep.EXPLANATION)
        stepState.value = OnboardingStep.EXPLANATION
    }

    /**
     * The click is logged before parsing. java.net.URL throws MalformedURLException for text it
     * cannot parse, in which case the event is already sent but linkUrl stays unchanged.
     */
    fun onLinkClicked(url: String) {
        trackLinkClicked(url)
        uiState.value = uiState.value.copy(linkUrl = URL(url))
    }
}
