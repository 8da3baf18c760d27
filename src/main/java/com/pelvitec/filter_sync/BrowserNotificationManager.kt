/*
 * Debounces requests to tell a browser that its content-blocker filters changed. Each
 * requestNotifyBrowser call cancels any pending coroutine and starts a new one that waits
 * delayMillis and then sends one broadcast. With the default of 5 s, calls at 0 s and 3 s produce
 * a single broadcast at 8 s. Broadcast errors are logged and never reach the caller.
 */
package com.pelvitec.filter_sync

import android.content.Context
import android.content.Intent
import android.net.Uri
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class BrowserNotificationManager(
    private val context: Context,
    private val delayMillis: Long = TimeUnit.SECONDS.toMillis(5)
) {
    /**
     * SupervisorJob keeps one cancelled or failed notification coroutine from cancelling the
     * scope, so later requests can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val packageName: String = context.packageName

    // Keep track of the current notification job
    private var job: Job? = null

    private fun sendBrowserUpdate() {
        // Send a broadcast to the browser to update the filters
        // <action android:name="com.samsung.android.sbrowser.contentBlocker.ACTION_UPDATE" />
        try {
            val intent = Intent().apply {
                action = "com.samsung.android.sbrowser.contentBlocker.ACTION_UPDATE"
                // The data URI carries this app's own package name in the form package:<name>.
                data = Uri.parse("package:${packageName}")
            }
            context.sendBroadcast(intent)
            Logger.debug("Browser update notification sent")
        } catch (e: Exception) {
            Logger.exception(e, "Failed to send browser update notification")
        }
    }

    /**
     * Requests a delayed browser notification.
     * Cancels any existing pending notification.
     */
    fun requestNotifyBrowser(
    ) {
        job?.cancel()
        Logger.debug("Scheduling browser update notification in $delayMillis ms")

        job = scope.launch {
            delay(delayMillis)

            sendBrowserUpdate()
        }
    }
}
