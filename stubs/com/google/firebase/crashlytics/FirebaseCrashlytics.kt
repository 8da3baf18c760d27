// Stand-in for Firebase Crashlytics (not served): keeps what the app reports in memory, sends nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var isCollectionEnabled = true
        private set
    val customKeys = mutableMapOf<String, String>()
    val logs = mutableListOf<String>()
    val exceptions = mutableListOf<Throwable>()

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCollectionEnabled = enabled
    }

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    fun log(message: String) {
        if (isCollectionEnabled) logs += message
    }

    fun recordException(throwable: Throwable) {
        if (isCollectionEnabled) exceptions += throwable
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        /**
         * Returns the instance with no FirebaseApp initialized, whereas Crashlytics' getInstance
         * throws then.
         */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
