package preferences

import android.content.SharedPreferences

/** The older content blocker's settings, kept in the "app_prefs" file. */
class DnsPreferences(private val preferences: SharedPreferences)
