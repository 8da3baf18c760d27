/*
 * Builds an analytics event from a type string and a Bundle of string parameters. Builder.addParam
 * fills the Bundle, and build() passes the builder to the private constructor. The event keeps a
 * reference to that same Bundle, so an addParam call after build() also changes the built event's
 * params.
 */
package app.analytics

import android.os.Bundle

/**
 * Represents an analytics event with its metadata
 */
class AnalyticsEvent private constructor(builder: Builder) {
    val eventType: String
    val params: Bundle

    init {
        eventType = builder.eventType
        params = builder.params
    }

    override fun toString(): String = "$eventType: ${params}"

    /**
     * Builder for constructing analytics events
     */
    class Builder(eventType: String) {
        val eventType: String
        val params = Bundle()

        private fun stringify(value: Any?): String {
            return value?.toString() ?: "null" // Replaces null values
        }

        fun addParam(key: String?, value: Any?): Builder {
            // Both key and value are turned into strings, and a null becomes the text "null", so
            // addParam("enabled", true) stores "true". A repeated key overwrites the earlier
            // value.
            params.putString(stringify(key), stringify(value))
            return this
        }

        fun build(): AnalyticsEvent {
            return AnalyticsEvent(this)
        }

        init {
            this.eventType = eventType
        }
    }
}
