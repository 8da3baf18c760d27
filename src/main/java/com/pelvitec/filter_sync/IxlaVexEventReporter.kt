package com.pelvitec.filter_sync

import app.analytics.AnalyticsEvent
import app.analytics.FirebaseAnalyticsLogger
import com.pelvitec.ixlavex.AnalyticsTracker
import logging.Logger

// AnalyticsTracker implementation that forwards events to the Firebase reporter
class IxlaVexEventReporter(
    private val firebaseReporter: FirebaseAnalyticsLogger,
    private val browserNotificationManager: BrowserNotificationManager
) : AnalyticsTracker {

    override fun trackEvent(event: String, properties: Map<String, Any>) {
        Logger.info("IxlaVex event: $event, properties: $properties")

        // Only logs the drop; the parameters past the first 25 are cut below.
        if (properties.size > 25) {
            Logger.info("Dropping parameters due to exceeding max param count 25")
        }

        // Limit the number of parameters to prevent too large data
        val eventParams = AnalyticsEvent.Builder(event)
            .apply {
                // Keeps at most 25 entries, in the map's iteration order, and cuts each value's
                // string form to 100 characters, e.g. a 150-character value is sent as its first
                // 100.
                for ((key, value) in properties.entries.take(25)) {
                    addParam(key, value.toString().take(100))
                }
            }.build()

        firebaseReporter.logEvent(eventParams)

        // Only "filter_download" asks for a browser notification, and only after the event is
        // logged.
        if(event == "filter_download") {
            // Notify the browser so it reloads the filters
            browserNotificationManager.requestNotifyBrowser()
        }
    }

    override fun logError(error: Throwable, context: Map<String, Any>) {
        Logger.exception(error, "IxlaVex error with context: $context")
    }
}
