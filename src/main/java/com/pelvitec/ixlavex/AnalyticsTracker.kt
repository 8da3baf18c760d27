package com.pelvitec.ixlavex

/** Receives the filter sync library's events and errors (the app hands in IxlaVexEventReporter). */
interface AnalyticsTracker {
    fun trackEvent(event: String, properties: Map<String, Any>)

    fun logError(error: Throwable, context: Map<String, Any>)
}
