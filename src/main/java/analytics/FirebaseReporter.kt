package analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import preferences.DnsPreferences

/** The older screens' reporter: events go to Firebase Analytics, logs to Crashlytics. */
class FirebaseReporter(private val context: Context, private val preferences: DnsPreferences) {

    fun logEvent(event: FirebaseEvent) {
        Firebase.analytics.logEvent(event.name, event.params)
    }

    /** An action taken on a screen, logged under the screen's name. */
    fun logEvent(screen: String, action: String) {
        logEvent(FirebaseEvent.Builder(screen).addParam("action", action).build())
    }

    fun log(tag: String, message: String) {
        FirebaseCrashlytics.getInstance().log("$tag: $message")
    }
}

/** A named analytics event and its parameters. */
class FirebaseEvent(val name: String, val params: Bundle) {

    class Builder(private val name: String) {
        private val params = Bundle()

        fun addParam(key: String, value: String) = apply { params.putString(key, value) }

        fun addParam(key: String, value: Boolean) = apply { params.putString(key, value.toString()) }

        fun build() = FirebaseEvent(name, params)
    }
}
