package app.analytics

import android.os.Bundle

import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import app.crashlytics.crashlytics

import preferences.SharedPreferenceHelper

import java.util.Objects

/**
 * Handles Firebase Analytics and Crashlytics operations.
 * Provides centralized event logging with validation of event names and parameters.
 */
class FirebaseAnalyticsLogger() {


    /**
     * Letters and digits are checked with Character.isLetterOrDigit, so non-ASCII letters pass
     * too. Empty input passes.
     */
    private fun validateCharacters(event: CharSequence) {
        val length = event.length
        for (i in 0 until length) {
            // Only letters, digits and '_' are allowed for firebase
            require(Character.isLetterOrDigit(event[i]) || event[i] == '_') {
                "char invalid: " + event[i] + " in event: " + event
            }
        }
    }

    private fun validateKey(key: String) {
        require(key.length <= 40) { "Key is too long for firebase: " + key + ", size: " + key.length }
        require(!key.contains(" ")) { "Key contains spaces in firebase: $key" }
        // An empty key fails here with an index exception rather than through require.
        require(Character.isLetter(key[0])) {
            "Key does not start with a letter for firebase: $key"
        }
        validateCharacters(key)
        // Runs after the character check, so a key reaching this line already holds only letters,
        // digits and '_'.
        require(!key.startsWith("firebase_")) { "Key for firebase starts with firebase_: $key" }
    }

    private fun validateValue(value: String) {
        require(value.length <= 100) { "Value too long for firebase: $value" }
    }

    private fun validateEvent(event: AnalyticsEvent) {
        validateEventName(event.eventType)
        // More than 25 parameters rejects the whole event.
        validateParamCount(event.params.keySet().size)
        validateParams(event.params)
    }

    private fun validateParams(params: Bundle) {
        for (paramsKey in params.keySet()) {
            validateKey(paramsKey)
            // Builder never stores null because nulls become "null"; a null value from elsewhere
            // throws NullPointerException here.
            validateValue(Objects.requireNonNull(params[paramsKey]).toString())
        }
    }

    private fun validateEventName(event: String) {
        require(!event.contains(" ")) { "Spaces are not allowed in Firebase event types for: $event" }
        require(event.length <= 40) { "Event name is too long for: $event" }
        validateCharacters(event)
    }

    /**
     * Sets the current user context for analytics and crash reporting.
     *
     * @param sharedPreferenceHelper Source of whether analytics reporting is enabled
     * @param userId The unique identifier for the current user
     */
    fun setUserContext(sharedPreferenceHelper: SharedPreferenceHelper, userId: String, store: String, buildType: String, flavor: String) {
            // One preference flag enables or disables both Analytics and Crashlytics collection.
            val reportAnalytics: Boolean = sharedPreferenceHelper.isAnalyticsEnabled()
            Firebase.analytics.setUserId(userId)
            Firebase.analytics.setAnalyticsCollectionEnabled(reportAnalytics)
            // Set user properties for segmentation
            Firebase.analytics.setUserProperty("store", store)
            Firebase.analytics.setUserProperty("build_type", buildType)
            Firebase.analytics.setUserProperty("flavor", flavor)

            Firebase.crashlytics.setCrashlyticsCollectionEnabled(reportAnalytics)
            Firebase.crashlytics.setCustomKey("user_id", userId)
            // Add environment context
            Firebase.crashlytics.setCustomKey("store", store)
            Firebase.crashlytics.setCustomKey("build_type", buildType)
            Firebase.crashlytics.setCustomKey("flavor", flavor)
    }

    /**
     * Logs that analytics reporting was turned on or off.
     *
     * @param enabled The new reporting state
     */
    fun logReportingChanged(enabled: Boolean) {
        logEvent(
            AnalyticsEvent.Builder
                ("analytic_reporting_changed")
                .addParam("analytics_enabled", enabled)
                .build()
        )
    }


    fun logEvent(event: AnalyticsEvent) {
            // An invalid event throws IllegalArgumentException before anything is sent to
            // Firebase.
            validateEvent(event)
            Firebase.analytics
                .logEvent(event.eventType, event.params)
    }

    fun setAnalyticsEnabled(enabled: Boolean){
        Firebase.analytics.setAnalyticsCollectionEnabled(enabled)
        Firebase.crashlytics.setCrashlyticsCollectionEnabled(enabled)
    }

    fun validateParamCount(size: Int) {
        // Throws IllegalArgumentException with the default message "Failed requirement."
        require(size <= 25)
    }

}
