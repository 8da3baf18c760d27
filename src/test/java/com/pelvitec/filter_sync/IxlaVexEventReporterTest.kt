/*
 * Checks the two paths of IxlaVexEventReporter. An event logged through FirebaseAnalyticsLogger
 * keeps at most 25 parameters of at most 100 characters each. Events named filter_download make
 * BrowserNotificationManager send one browser update broadcast once its delay has passed, however
 * many arrive within that delay. A ContextWrapper records the broadcasts sent through this
 * manager, and the last check confirms that each one also reached the application.
 */
package com.pelvitec.filter_sync

import android.content.ContextWrapper
import android.content.Intent
import app.analytics.FirebaseAnalyticsLogger
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IxlaVexEventReporterTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun eventsKeep25ParamsOf100CharsAndDownloadsSendOneDebouncedBrowserUpdate() {
        // Collection must be on for the logged event to show up in Firebase.analytics.events.
        Firebase.analytics.setAnalyticsCollectionEnabled(true)
        // Only this manager's broadcasts count (other tests' managers may still send theirs).
        val sent = mutableListOf<Intent>()
        val context = object : ContextWrapper(app) {
            // Passes the broadcast on to the application before recording it, so it also appears
            // in the shadow's broadcastIntents.
            override fun sendBroadcast(intent: Intent) = super.sendBroadcast(intent).also { sent += intent }
        }
        // A 300 ms delay keeps the wait in this test short.
        val reporter = IxlaVexEventReporter(FirebaseAnalyticsLogger(), BrowserNotificationManager(context, delayMillis = 300))

        // 30 keys of 150 characters each must come out as 25 keys of 100 characters.
        reporter.trackEvent("sync_component", (1..30).associate { "key$it" to "v".repeat(150) })
        val params = Firebase.analytics.events.last().second!!
        assertEquals(25 to 100, params.size() to params.getString("key1")!!.length)

        reporter.trackEvent("filter_download", mapOf("status" to true))
        reporter.trackEvent("filter_download", mapOf("status" to true))
        // Nothing is sent yet, because both downloads are still within the 300 ms delay.
        assertTrue(sent.isEmpty())
        // One second is well past the 300 ms delay; single() then requires that the two downloads
        // produced only one broadcast.
        Thread.sleep(1_000)
        val update = sent.single()
        assertEquals("com.samsung.android.sbrowser.contentBlocker.ACTION_UPDATE" to "package:${app.packageName}", update.action to update.dataString)
        assertTrue(update in shadowOf(app).broadcastIntents)
    }
}
