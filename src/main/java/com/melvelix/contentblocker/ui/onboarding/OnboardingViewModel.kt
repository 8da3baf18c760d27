/*
 * Holds the onboarding flow's state and turns user actions into LiveData events that the activity
 * and fragments observe, logging each action to analytics. Pages advance through pageEvent and
 * links go out through urlEvent. Setup ends by writing the completion flag to preferences and
 * emitting resumeEvent. As a lifecycle observer it tracks when onboarding is shown. After the
 * browser chooser has been requested, it completes setup on the next resume.
 */
package com.melvelix.contentblocker.ui.onboarding

import analytics.FirebaseReporter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.Logger
import preferences.DnsPreferences

class OnboardingViewModel(
    private val firebaseReporter: FirebaseReporter,
    private val sharedPreferenceHelper: DnsPreferences
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Set only by requestBrowserChooser, and once true, each following onResume calls
     * completeSetup.
     */
    private var settingUpBrowsers = false

    private val _browserPackageEvent = MutableLiveData<String>()
    private val _urlEvent = MutableLiveData<String>()
    private val _installBrowsersStateEvent = MutableLiveData<InstallBrowsersState>()
    private val _pageEvent = MutableLiveData<Page>()
    private val _resumeEvent = MutableLiveData<Unit>()
    private val _browserChooserEvent = MutableLiveData<Unit>()

    val browserPackageEvent: LiveData<String> get() = _browserPackageEvent
    val urlEvent: LiveData<String> get() = _urlEvent
    val installBrowsersStateEvent: LiveData<InstallBrowsersState> get() = _installBrowsersStateEvent
    val pageEvent: LiveData<Page> get() = _pageEvent
    val resumeEvent: LiveData<Unit> get() = _resumeEvent
    val browserChooserEvent: LiveData<Unit> get() = _browserChooserEvent

    /**
     * Applies one consent choice in three places, the stored preference, the analytics reporter
     * and Crashlytics, so they stay in step.
     */
    private fun setEventCollection(isEnabled: Boolean) {
        Logger.info("Set event collection to: $isEnabled")
        sharedPreferenceHelper.saveEventCollection(isEnabled)
        firebaseReporter.setCollectionEnabled(isEnabled)
        FirebaseCrashlytics.getInstance()
            .setCrashlyticsCollectionEnabled(isEnabled)
    }

    private fun completeSetup() {
        sharedPreferenceHelper.setSetupComplete(true)
        _resumeEvent.value = Unit
    }

    private fun trackEvent(event: String) {
        // Every event is logged under the onboarding activity's simple class name.
        firebaseReporter.logEvent(OnboardingActivity::class.simpleName.toString(), event)
    }

    fun skipInstallDialog() {
        trackEvent("installDialogSkipped")
        completeSetup()
    }

    fun openTermsOfService(url: String) {
        trackEvent("openTermsOfService")
        _urlEvent.value = url
    }

    override fun onResume(owner: LifecycleOwner) {
        Logger.info("Resume isSettingUpBrowsers: $settingUpBrowsers")
        if(settingUpBrowsers) {
            completeSetup()
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        trackEvent("showOnboarding")
    }

    /**
     * A content-blocker browser goes straight to BROWSER_SETUP. Otherwise the user passes through
     * BROWSER_INSTALLATION first.
     */
    fun navigateAfterSetup(isContentBlockerEnabled: Boolean, isEventCollection: Boolean) {
        firebaseReporter.setSetupComplete(isEventCollection)
        setEventCollection(isEventCollection)

        // Example: navigateAfterSetup(true, false) turns collection off in all three places and
        // then emits BROWSER_SETUP. Collection settings are applied before the page event,
        // whichever page is chosen.
        if(isContentBlockerEnabled) {
            _pageEvent.value = Page.BROWSER_SETUP
        } else {
            _pageEvent.value = Page.BROWSER_INSTALLATION
        }
    }

    // Once a supported browser shows up, close the install dialog and move on to browser setup.
    fun handleInstalledBrowser(packageName: String) {
        // Matches by substring, so any package name that contains either string counts. Any other
        // package is ignored and the flow stays where it is.
        if(packageName.contains("com.sec.android.app.sbrowser") || packageName.contains("com.yandex.browser")) {
            _installBrowsersStateEvent.value = InstallBrowsersState.CANCEL_INSTALL_BROWSERS
            _pageEvent.value = Page.BROWSER_SETUP
        }
    }

    fun selectBrowser(packageName: String) {
        // One package value is routed to a web link instead of to browser settings.
        if(packageName == "com.pelvitec.melvelix") {
            trackEvent("onMelveLixPromoSelected")
            _urlEvent.value =
                "https://promo.example?utm_source=acb&utm_medium=app"
        } else {
            trackEvent("openBrowserSettings:$packageName")
            _browserPackageEvent.value =
                packageName
        }
    }

    fun requestBrowserChooser() {
        trackEvent("openBrowserSettingsChooser")
        // Arms onResume, so returning from the chooser finishes onboarding.
        settingUpBrowsers = true
        _browserChooserEvent.value =
            Unit
    }

    fun cancelInstallDialog() {
        // Only tracked, with no state change, so the user remains on the installation page.
        trackEvent("installDialogCancel")
    }

    fun showInstallDialog() {
        _installBrowsersStateEvent.value =
            InstallBrowsersState.SHOW_INSTALL_BROWSERS
    }

    fun openPrivacyPolicy(url: String) {
        trackEvent("openPrivacyPolicy")
        _urlEvent.value = url
    }
}
