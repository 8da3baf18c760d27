/*
 * Emits the package name from each package-added broadcast, and listens only while the LiveData
 * has active observers: onActive registers the receiver and onInactive unregisters it, so the two
 * calls stay paired.
 */
package com.melvelix.contentblocker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

/** The package name of each app installed while this is observed. */
class InstalledBrowsersLiveData(private val context: Context) : LiveData<String>() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The package name is the scheme-specific part of the intent's package: data URI; an
            // intent without data sets no value.
            intent.data?.schemeSpecificPart?.let { value = it }
        }
    }

    override fun onActive() {
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") }
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
    }

    override fun onInactive() = context.unregisterReceiver(receiver)
}
