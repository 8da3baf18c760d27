/*
 * Sends Timber logs of every priority except verbose, debug and info to Crashlytics as log
 * messages, and records any attached throwable; the tag is ignored.
 */
package app.analytics

import android.util.Log

import com.google.firebase.Firebase
import app.crashlytics.crashlytics

import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {
    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        throwable: Throwable?
    ) {
        if (priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO) {
            Firebase.crashlytics.log(message)
            if (throwable != null) {
                Firebase.crashlytics.recordException(throwable)
            }
        }
    }
}
