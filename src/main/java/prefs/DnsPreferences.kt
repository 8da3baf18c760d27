package prefs

typealias DnsPreferences = preferences.DnsPreferences
