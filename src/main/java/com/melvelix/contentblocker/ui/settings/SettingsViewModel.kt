/*
 * Turns each settings action into a LiveData event for the screen: a string resource to open, a
 * licences request or a restart request. Each event is a plain value on MutableLiveData, so an
 * observer that subscribes again receives the last one once more.
 */
package com.melvelix.contentblocker.ui.settings

import analytics.FirebaseReporter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvitec.melvelix.fsb.R
import preferences.DnsPreferences

/** The settings screen's actions: its links, the licences and the usage-data choice (applied on restart). */
class SettingsViewModel(
    private val preferences: DnsPreferences,
    private val firebaseReporter: FirebaseReporter
) : ViewModel() {

    private val _openUrl = MutableLiveData<Int>()
    private val _openLicenses = MutableLiveData<Unit>()
    private val _onRestart = MutableLiveData<Unit>()

    /** A string resource holding the address to open. */
    val openUrl: LiveData<Int> get() = _openUrl
    val openLicenses: LiveData<Unit> get() = _openLicenses
    val onRestart: LiveData<Unit> get() = _onRestart

    fun openPrivacyPolicy() {
        _openUrl.value = R.string.privacy_url
    }

    fun openTermsOfService() {
        _openUrl.value = R.string.terms_url
    }

    fun openLicenses() {
        _openLicenses.value = Unit
    }

    fun setShouldCollectAnalytics(collect: Boolean) {
        // The choice is saved and given to the reporter before onRestart is set, so the restart
        // request comes last.
        preferences.saveEventCollection(collect)
        firebaseReporter.setCollectionEnabled(collect)
        _onRestart.value = Unit
    }
}
