// Stand-in for Firebase Analytics (not served): keeps what the app reports in memory, sends nothing.
package com.google.firebase.analytics

import android.os.Bundle
import com.google.firebase.Firebase

class FirebaseAnalytics private constructor() {
    var isCollectionEnabled = true
        private set
    var userId: String? = null
        private set
    val userProperties = mutableMapOf<String, String?>()
    val events = mutableListOf<Pair<String, Bundle?>>()

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        isCollectionEnabled = enabled
    }

    fun setUserId(id: String?) {
        userId = id
    }

    fun setUserProperty(name: String, value: String?) {
        // A null value is kept here as an entry, while Firebase Analytics removes the user
        // property on null.
        userProperties[name] = value
    }

    fun logEvent(name: String, params: Bundle?) {
        if (isCollectionEnabled) events += name to params
    }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
