/*
 * Checks the content provider that serves the browser rules file exp_filter.txt, and the receiver
 * that logs which browser a chooser picked. openFile sets the provider up at its authority and
 * reads the whole file through the returned descriptor; startedSyncReason gives the sync_reason of
 * the next started service, or null when none was started. The provider test walks through a
 * missing, a fresh and a stale rules file in that order, and each step reuses the file the step
 * before it left.
 */
package com.melvelix.contentblocker

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.DnsPreferences
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FilteringContentProviderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so it reads the files directory of the current application.
     */
    private val rulesFile get() = File(app.filesDir, "exp_filter.txt")

    @After
    fun tearDown() = stopKoin()

    private fun openFile(): String {
        val provider = Robolectric.setupContentProvider(FilteringContentProvider::class.java, "com.pelvitec.melvelix.fsb.filtering")
        val file = provider.openFile(Uri.parse("content://com.pelvitec.melvelix.fsb.filtering/exp_filter.txt"), "r")!!
        return ParcelFileDescriptor.AutoCloseInputStream(file).reader().readText()
    }

    /**
     * nextStartedService removes the intent it returns, so each call sees only the services
     * started since the last call.
     */
    private fun startedSyncReason() = shadowOf(app).nextStartedService?.getStringExtra("sync_reason")

    @Test
    fun openFileServesTheRulesAndStartsASyncWhenTheyAreMissingOrStale() {
        // Missing: built at once from filters.esy, and a sync is asked for.
        File(app.filesDir, "filters").mkdirs()
        File(app.filesDir, "filters/filters.esy").writeText("! comment\n||ads.example^\n\n||ads.example^\n")
        // The comment line, the blank line and the repeated rule are dropped, leaving one rule
        // with no trailing newline.
        assertEquals("||ads.example^", openFile())
        assertEquals("browser_init_sync", startedSyncReason())

        // Present and synced within the day: served as it is.
        val preferences = GlobalContext.get().get<DnsPreferences>()
        // A sync time of now makes the file count as fresh, so the provider serves it and starts
        // no service.
        preferences.saveLastSyncTime(System.currentTimeMillis())
        rulesFile.writeText("||tracker.example^")
        assertEquals("||tracker.example^", openFile())
        assertNull(startedSyncReason())

        // Last sync over a day ago: served, and a sync starts.
        preferences.saveLastSyncTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25))
        assertEquals("||tracker.example^", openFile())
        // 25 hours is past the one-day limit, so the file is still served and a forced sync is
        // started.
        assertEquals("browser_init_force_sync", startedSyncReason())
    }

    @Test
    fun browserChooserReceiverLogsTheChosenBrowser() {
        // Collection is switched on so that Crashlytics keeps the log line read below.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        BrowserChooserReceiver().onReceive(app, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
            ComponentName("com.sec.android.app.sbrowser", "Main")))
        assertEquals("BrowserChooserReceiver: openBrowser:com.sec.android.app.sbrowser", FirebaseCrashlytics.getInstance().logs.last())
    }
}
