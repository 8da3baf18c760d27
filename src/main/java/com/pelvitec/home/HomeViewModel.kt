/*
 * Drives the home screen by merging filter download stats, the install state of two browsers,
 * settings dialog visibility and interstitial visibility into one uiState flow. UI events enter
 * through onEvent, and each handler logs an analytics event and then either flips one of the
 * private visibility flows or emits a one-shot ActionEvent on actionFlow. The analytics toggle
 * writes to preferences, updates the reporter, and then updates analyticsEnabled and pings events.
 * At construction the combined state is built first, and then the browser check and the
 * interstitial check start in their own coroutines.
 */
package com.pelvitec.home

import app.analytics.AnalyticsEvent
import app.analytics.FirebaseAnalyticsLogger
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import browser.playstore.PackageInstallChecker
import com.pelvitec.ixlavex.IxlaVexManager
import com.pelvitec.onboarding.BrowserSelectionAction
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import preferences.SharedPreferenceHelper

class HomeViewModel(
    private val sharedPreferenceHelper: SharedPreferenceHelper,
    private val firebaseReporter: FirebaseAnalyticsLogger,
    ixlaVexManager: IxlaVexManager,
    private val supportedAppScanner: PackageInstallChecker,
) : ViewModel() {

    private val analyticsEnabledState = MutableStateFlow(sharedPreferenceHelper.isAnalyticsEnabled())
    val analyticsEnabled: StateFlow<Boolean> = analyticsEnabledState.asStateFlow()

    /**
     * The explicit backing field exposes read-only LiveData while the class posts through
     * MutableLiveData, so observers only get a bare signal that analytics settings changed.
     */
    val events: LiveData<Unit>
        field = MutableLiveData<Unit>()

    /**
     * With no replay and no buffer, emit suspends until every current collector has taken the
     * value, and an event emitted while nothing collects actionFlow is dropped rather than queued.
     */
    private val actionChannel = MutableSharedFlow<ActionEvent>()
    val actionFlow = actionChannel.asSharedFlow()

    /**
     * This is assigned in init rather than inline, and it works only because filterStatsFlow and
     * the three flows it combines are declared above init; if init were moved above them, those
     * properties would still be null when combine runs.
     */
    val uiState: StateFlow<HomeUiState>

    /**
     * With three downloads of which two are enabled, activeFiltersCount is 2. lastSyncTime stays
     * null while no timestamp exists.
     */
    private val filterStatsFlow: StateFlow<FilterStats> = combine(
        ixlaVexManager.observeDownloadStatus(),
        ixlaVexManager.observeUpdates(),
    ) { downloads, downloadTime ->
        FilterStats(
            activeFiltersCount = downloads.count { it.enabled },
            lastSyncTime = downloadTime.lastAttemptTime?.let(Instant::ofEpochMilli),
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), FilterStats())

    /**
     * The first element is the Samsung browser and the second is the Yandex browser; both read
     * false until the package check finishes.
     */
    private val browserStatusState = MutableStateFlow(
        false to false,
    )
    private val settingsDialogVisible = MutableStateFlow(false)
    private val adxInterstitialVisible = MutableStateFlow(false)

    init {
        // stateIn with WhileSubscribed(5_000) runs the combine only while collected, plus five
        // seconds after the last collector leaves; until then uiState.value is the default
        // HomeUiState().
        uiState = combine(
            filterStatsFlow,
            browserStatusState,
            settingsDialogVisible,
            adxInterstitialVisible,
        ) { filterStats, browserStatus, settingsVisible, adxVisible ->
            HomeUiState(
                samsungInstalled = browserStatus.first,
                yandexInstalled = browserStatus.second,
                filterStats = filterStats,
                showSettingsDialog = settingsVisible,
                showAdxInterstitial = adxVisible,
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HomeUiState())
        loadBrowserStatus()
        checkAdxInterstitialVisibility()
    }

    /**
     * VERSION_CODES.S is API level 31, so API 30 and lower return false.
     */
    fun isAndroid12OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /**
     * Runs on IO, so events uses postValue, because setValue requires the main thread; the Job is
     * returned so a caller can join until the preference, reporter and state are all updated.
     */
    fun onAnalyticsChanged(isEnabled: Boolean): Job = viewModelScope
        .launch(Dispatchers.IO) {
            sharedPreferenceHelper.setAnalyticsEnabled(isEnabled)
            // Enabling turns the reporter on before logging the change, and disabling logs before
            // turning it off, so logReportingChanged is always called while the reporter's flag is
            // on.
            when {
                isEnabled -> enableReporting()
                else -> disableReporting()
            }
            analyticsEnabledState.value = isEnabled
            events.postValue(Unit)
        }

    /**
     * The when is exhaustive over HomeUiEvent, so adding a subtype stops compilation until it is
     * routed here.
     */
    fun onEvent(event: HomeUiEvent) {
        when (event) {
            is HomeUiEvent.SamsungAction -> handleSamsungAction()
            is HomeUiEvent.YandexAction -> handleYandexAction()
            is HomeUiEvent.SyncTimeClicked -> handleFilterListsClick()
            is HomeUiEvent.SettingsClicked -> openSettingsDialog()
            is HomeUiEvent.SettingsDialogDismissed -> closeSettingsDialog()
            is HomeUiEvent.OpenAdxPromotionClicked -> handleAdxPromotionClick()
            is HomeUiEvent.AdxInterstitialDismissed -> handleAdxInterstitialDismiss()
            is HomeUiEvent.AdxCardClicked -> handleAdxBannerClick()
        }
    }

    /**
     * Shows the interstitial on demand; unlike the automatic check, this path writes the shown
     * flag to preferences only when the user dismisses it.
     */
    private fun handleAdxBannerClick() {
        viewModelScope.launch {
            logAdxBannerClicked()
            adxInterstitialVisible.value = true
            logAdxInterstitialShown()
        }
    }

    private fun handleAdxInterstitialDismiss() {
        // The preference write comes before hiding, so the shown flag is already saved when the
        // dialog disappears.
        viewModelScope.launch(Dispatchers.IO) {
            // Set the flag immediately to ensure it's not shown again
            sharedPreferenceHelper.setAdxInterstitialShown(true)
            adxInterstitialVisible.value = false
            logAdxInterstitialDismissed()
        }
    }

    private fun handleAdxPromotionClick() {
        // The log happens even if emit later suspends waiting for a collector, so the analytics
        // event can precede the navigation.
        viewModelScope.launch {
            logAdxPromotionLinkOpened()
            actionChannel.emit(ActionEvent.OpenAdxPromotion)
        }
    }

    private fun handleFilterListsClick() {
        viewModelScope.launch {
            logFilterListsClicked()
            actionChannel.emit(ActionEvent.OpenFilterLists)
        }
    }

    /**
     * Both the logged action and the emitted event come from samsungInstalled; for example, false
     * gives INSTALL and Install(SAMSUNG_BROWSER_PACKAGE). The value comes from uiState.value, so
     * it reflects the last combined state.
     */
    private fun handleSamsungAction() {
        viewModelScope.launch {
            val action = when {
                uiState.value.samsungInstalled -> BrowserSelectionAction.CONFIGURE
                else -> BrowserSelectionAction.INSTALL
            }
            logBrowserAction(SAMSUNG_BROWSER_PACKAGE, action)
            val event = when {
                uiState.value.samsungInstalled -> ActionEvent.Configure(SAMSUNG_BROWSER_PACKAGE)
                else -> ActionEvent.Install(SAMSUNG_BROWSER_PACKAGE)
            }

            actionChannel.emit(event)
        }
    }

    /**
     * This mirrors handleSamsungAction; a true yandexInstalled yields CONFIGURE and
     * Configure(YANDEX_PACKAGE).
     */
    private fun handleYandexAction() {
        viewModelScope.launch {
            val action = when {
                uiState.value.yandexInstalled -> BrowserSelectionAction.CONFIGURE
                else -> BrowserSelectionAction.INSTALL
            }
            logBrowserAction(YANDEX_PACKAGE, action)
            val event = when {
                uiState.value.yandexInstalled -> ActionEvent.Configure(YANDEX_PACKAGE)
                else -> ActionEvent.Install(YANDEX_PACKAGE)
            }

            actionChannel.emit(event)
        }
    }

    private fun closeSettingsDialog() {
        logSettingsDialogClosed()
        settingsDialogVisible.value = false
    }

    /**
     * Lets the screen recheck installs, for example after returning from a store, using the same
     * check as loadBrowserStatus.
     */
    fun onRequestBrowserStatusRefresh() {
        viewModelScope.launch {
            // Both checks run in order on the viewModelScope main dispatcher, and the pair is
            // written at once; Samsung installed with Yandex missing stores (true, false).
            browserStatusState.value = supportedAppScanner.isPackageInstalled(
                SAMSUNG_BROWSER_PACKAGE,
            ) to supportedAppScanner.isPackageInstalled(
                YANDEX_PACKAGE,
            )
        }
    }

    private fun loadBrowserStatus() {
        viewModelScope.launch {
            browserStatusState.value = supportedAppScanner.isPackageInstalled(
                SAMSUNG_BROWSER_PACKAGE,
            ) to supportedAppScanner.isPackageInstalled(
                YANDEX_PACKAGE,
            )
        }
    }

    private fun logAdxBannerClicked() {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("adx_banner_clicked").build(),
        )
    }

    private fun logAdxInterstitialDismissed() {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("adx_interstitial_dismissed").build(),
        )
    }

    private fun logAdxInterstitialShown() {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("adx_interstitial_shown").build(),
        )
    }

    private fun logAdxPromotionLinkOpened() {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("adx_promotion_link_opened").build(),
        )
    }

    /**
     * The enum name is lowercased, so INSTALL is sent as "install".
     */
    private fun logBrowserAction(
        browserPackage: String,
        action: BrowserSelectionAction,
    ) {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("browser_action")
                .addParam("browser_package", browserPackage)
                .addParam(
                    "browser_action",
                    action.name.lowercase(),
                ) // "install" or "configure"
                .build(),
        )
    }

    private fun disableReporting() {
        firebaseReporter.logReportingChanged(false)
        firebaseReporter.setAnalyticsEnabled(false)
    }

    private fun logFilterListsClicked() {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("filter_lists_clicked").build(),
        )
    }

    private fun logSettingsDialogClosed() {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("settings_dialog_closed").build(),
        )
    }

    /**
     * Attaches the current analyticsEnabled value, so the event records the toggle state at the
     * moment the dialog opens.
     */
    private fun logSettingsDialogOpened() {
        firebaseReporter.logEvent(
            AnalyticsEvent.Builder("settings_dialog_opened")
                .addParam(
                    "analytics_enabled",
                    analyticsEnabled.value,
                )
                .build(),
        )
    }

    private fun openSettingsDialog() {
        logSettingsDialogOpened()
        settingsDialogVisible.value = true
    }

    /**
     * On the first launch on Android 12 or later, isReturningUser is false, so the flag is set and
     * nothing shows. On the next launch, returning is true and shown is false, so the interstitial
     * shows once and shown is saved. After that, shown is true and the check does nothing. Below
     * Android 12, the return happens before any preference is touched.
     */
    private fun checkAdxInterstitialVisibility() {
        viewModelScope.launch(Dispatchers.IO) {
            if (!isAndroid12OrLater()) return@launch // Not supported on older Android versions
            val adxInterstitialShown = sharedPreferenceHelper.isAdxInterstitialShown()
            val isReturningUser = sharedPreferenceHelper.isReturningUser()
            if (!isReturningUser) {
                // Mark that the user is not new anymore. This prevents showing the ad
                // to new users who have just installed the app.
                sharedPreferenceHelper.setReturningUser(true)
            }

            if (!adxInterstitialShown && isReturningUser) {
                // MutableStateFlow accepts writes from this IO thread, and the combined uiState
                // picks up the change for collectors.
                adxInterstitialVisible.value = true
                sharedPreferenceHelper.setAdxInterstitialShown(true) // Effectively shown immediately
                logAdxInterstitialShown()
            }
        }
    }

    private fun enableReporting() {
        firebaseReporter.setAnalyticsEnabled(true)
        firebaseReporter.logReportingChanged(true)
    }

    /**
     * These are the package names passed to the install check and attached to browser_action
     * events and ActionEvents.
     */
    companion object {
        private const val SAMSUNG_BROWSER_PACKAGE = "com.sec.android.app.sbrowser"
        private const val YANDEX_PACKAGE = "com.yandex.browser"
    }
}
