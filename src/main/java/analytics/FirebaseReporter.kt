/*
 * Sends the content blocker's analytics events through one FirebaseAnalyticsLogger and its log
 * lines to Crashlytics. Collection is switched on or off either from the saved preference in init
 * or from an explicit flag. Every typed helper builds an AnalyticsEvent with fixed parameter names
 * and sends it through logEvent(event).
 */
package analytics

import android.content.Context
import app.analytics.AnalyticsEvent
import app.analytics.FirebaseAnalyticsLogger
import app.crashlytics.crashlytics
import com.google.firebase.Firebase
import preferences.DnsPreferences

/** The older content blocker's reporting, over the app's FirebaseAnalyticsLogger. */
class FirebaseReporter(context: Context, private val preferences: DnsPreferences) {

    private val analyticsLogger = FirebaseAnalyticsLogger()

    /** Collection follows the user's saved choice. */
    fun init(context: Context) = analyticsLogger.setAnalyticsEnabled(preferences.shouldCollectAnalytics())

    fun setCollectionEnabled(enabled: Boolean) = analyticsLogger.setAnalyticsEnabled(enabled)

    /**
     * The collection flag is applied before the setup_complete event is logged, so that event is
     * handled under the new setting.
     */
    fun setSetupComplete(collectEvents: Boolean) {
        setCollectionEnabled(collectEvents)
        logEvent("Onboarding", "setup_complete")
    }

    /** A line in the crash reports' log. */
    fun log(tag: String, message: String) = Firebase.crashlytics.log("$tag: $message")

    fun logEvent(event: AnalyticsEvent) = analyticsLogger.logEvent(event)

    fun logEvent(tag: String, message: String) =
        logEvent(AnalyticsEvent.Builder(tag).addParam("message", message).build())

    /**
     * The event name is always STATUS and the tag goes into item_id, e.g. logStatus("dns", "on")
     * sends STATUS with item_id=dns and status=on.
     */
    fun logStatus(tag: String, status: String) =
        logEvent(AnalyticsEvent.Builder("STATUS").addParam("item_id", tag).addParam("status", status).build())

    fun logFilterSaved(name: String, enabled: Boolean, version: Int) = logEvent(
        AnalyticsEvent.Builder("FILTER_SAVED").addParam("item_name", name).addParam("enabled", enabled)
            .addParam("version", version).build()
    )
}
