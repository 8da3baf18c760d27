package preferences

import android.content.SharedPreferences

/** The older content blocker's settings, kept in the "app_prefs" file (DataModule). */
class DnsPreferences(private val prefs: SharedPreferences) {

    var isDnsChangerEnabled: Boolean
        get() = prefs.getBoolean(KEY_DNS_CHANGER_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_DNS_CHANGER_ENABLED, value).apply()

    /** The time of the last complete filter sync, shown as the filters' last update. */
    val lastUpdate: Long
        get() = getLastSyncTime()

    fun getLastSyncTime(): Long = prefs.getLong(KEY_LAST_SYNC_TIME, 0L)

    fun saveLastSyncTime(time: Long) = prefs.edit().putLong(KEY_LAST_SYNC_TIME, time).apply()

    fun shouldCollectAnalytics(): Boolean = prefs.getBoolean(KEY_COLLECT_ANALYTICS, false)

    fun saveEventCollection(enabled: Boolean) = prefs.edit().putBoolean(KEY_COLLECT_ANALYTICS, enabled).apply()

    fun setSetupComplete(complete: Boolean) = prefs.edit().putBoolean(KEY_SETUP_COMPLETE, complete).apply()

    private companion object {
        const val KEY_DNS_CHANGER_ENABLED = "dns_changer_enabled"
        const val KEY_LAST_SYNC_TIME = "last_sync_time"
        const val KEY_COLLECT_ANALYTICS = "collect_analytics"
        const val KEY_SETUP_COMPLETE = "setup_complete"
    }
}
