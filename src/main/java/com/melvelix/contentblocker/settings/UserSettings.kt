/*
 * Gathers a one-time snapshot of user settings at construction: two package-installed checks, the
 * current DNS server, the DNS tunnel config, the last sync time and the blocked filters.
 */
package com.melvelix.contentblocker.settings

import android.content.Context
import android.content.SharedPreferences
import app.melvelix.dns.data.DnsDataSource
import app.melvelix.dns.extensions.getDnsTunConfig
import kotlinx.coroutines.runBlocking
import preferences.DnsPreferences
import repository.FilterRepositoryApi
import util.PackageUtils

class UserSettings(
        private val context: Context,
        private val dnsDataSource: DnsDataSource,
        private val filterDataSource: FilterRepositoryApi,
        private val sharedPreferences: SharedPreferences,
        private val sharedPreferenceHelper: DnsPreferences
) {

    /**
     * Built during UserSettings construction, so every Settings field is read once here and the
     * constructing thread waits on both runBlocking lookups.
     */
    private val settings = Settings()

    inner class Settings {
        private val isSecInstalled = PackageUtils.isPackageInstalled(context, "com.sec")
        private val isYandexInstalled = PackageUtils.isPackageInstalled(context, "com.yandex")
        private val selectedDns = runBlocking { dnsDataSource.getCurrentDnsServer() }
        private val dnsTunConfig = sharedPreferences.getDnsTunConfig()
        private val timestamp = sharedPreferenceHelper.getLastSyncTime()
        // Keeps only filters whose isBlocked flag is true.
        private val enabledFilters = runBlocking { filterDataSource.getFilters().filter { it.isBlocked } } ?: emptyList()
    }

    companion object
}
