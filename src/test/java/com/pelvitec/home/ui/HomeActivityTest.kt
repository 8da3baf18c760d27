/*
 * Drives HomeActivity, launched through Screen, against SyncTest's server. It checks the browser
 * cards, the settings dialog, the filter card filled in by the start-up sync, the promotion dialog
 * for returning users, and how the time since the last sync is shown. Installing a browser means
 * adding its package to the shadow package manager, after which the cards are re-read on return or
 * on window focus. waitFor keeps the main looper running because the ViewModel and the sync work
 * off the main thread and post their results back.
 */
package com.pelvitec.home.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelvitec.ixlavex.SyncTest
import com.pelvitec.ixlavex.models.SyncComponent
import com.pelvitec.ixlavex.models.SyncStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import preferences.SharedPreferenceHelper
import start.Screen

/** Home against the stand-in filter server (SyncTest): the start-up sync fills the filter card. */
class HomeActivityTest : SyncTest() {
    /**
     * A getter, so it always reads the helper from the current Koin context.
     */
    private val preferences get() = GlobalContext.get().get<SharedPreferenceHelper>()

    private fun home() = Screen.launch(HomeActivity::class.java.name)

    private fun install(packageName: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

    /**
     * The suffix matches both "Installed" and "Not installed", so each browser card gives exactly
     * one status.
     */
    private fun statuses(activity: Activity) = Screen.texts(activity).filter { it.endsWith("nstalled") }

    /**
     * True if any dialog shown so far is still showing.
     */
    private fun dialogShown() = ShadowDialog.getShownDialogs().any { it.isShowing }

    /** Runs the main thread until [done]: the ViewModel's I/O work and the sync run off it. */
    private fun waitFor(done: () -> Boolean) {
        // Gives up after 10 s, with the check failing the test.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Screen.idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun browserCardsInstallOrConfigureAndRefreshOnReturnAndFocus() {
        val activity = home()
        assertEquals(listOf("Not installed", "Not installed"), statuses(activity))

        Screen.click(activity, "Samsung Internet")
        // nextStartedActivity removes the intent, so the next check sees only later starts.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("https://play.google.com/store/apps/details?id=com.sec.android.app.sbrowser", store.dataString)

        install("com.sec.android.app.sbrowser")
        // Returning from the store, even with RESULT_CANCELED, makes the card check again whether
        // the browser is installed.
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null)
        Screen.idle()
        assertEquals(listOf("Installed", "Not installed"), statuses(activity))
        // Once the browser is installed, the same card opens its content-blocker settings, pinned
        // to that package.
        Screen.click(activity, "Samsung Internet")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING", settings.action)
        assertEquals("com.sec.android.app.sbrowser", settings.`package`)

        install("com.yandex.browser")
        // A window focus change also re-reads which browsers are installed.
        activity.onWindowFocusChanged(true)
        Screen.idle()
        assertEquals(listOf("Installed", "Installed"), statuses(activity))
    }

    @Test
    fun settingsSwitchSavesTogglesReportingAndRestartsLinkOpensOkCloses() {
        val activity = home()
        Screen.click(activity, "Settings")
        Screen.toggle(activity)
        // The restart intent may come after the click, so it is peeked at without being consumed
        // until it exists.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        // The switch started off, so one toggle turns analytics and crash reporting on.
        assertTrue(preferences.isAnalyticsEnabled())
        assertTrue(Firebase.analytics.isCollectionEnabled && FirebaseCrashlytics.getInstance().isCollectionEnabled)
        val rebirth = shadowOf(activity).nextStartedActivity
        assertEquals("com.jakewharton.processphoenix.PhoenixActivity", rebirth.component?.className)
        // The restart reopens Home only.
        val next = rebirth.getParcelableArrayListExtra("phoenix_restart_intents", Intent::class.java)!!.single()
        assertEquals(HomeActivity::class.java.name, next.component?.className)

        Screen.click(activity, "PROJECT PAGE")
        assertEquals("https://project.example/", shadowOf(activity).nextStartedActivity.dataString)
        Screen.click(activity, "OK")
        // OK closes the settings dialog.
        assertFalse(dialogShown())
    }

    @Test
    fun filterCardShowsActiveFiltersAndLastSyncAndOpensFilterLists() {
        val activity = home()
        // After the start-up sync one filter is active, and because the sync has just run, the
        // time shown is 0 min.
        waitFor { "Active filters: 1" in Screen.texts(activity) }
        assertTrue("Last sync 0 min ago" in Screen.texts(activity))

        Screen.click(activity, "Active filters")
        assertEquals("com.pelvitec.filters.ui.FilterActivity", shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun promotionShowsOnceToReturningUsersConfirmOpensStoreDismissHidesBannerReopens() {
        install("com.sec.android.app.sbrowser")
        home()
        // The first launch with a browser installed marks the user as returning, without showing
        // the promotion.
        waitFor { preferences.isReturningUser() }
        assertFalse(dialogShown())

        val activity = home()
        // The second launch shows the promotion dialog.
        waitFor { dialogShown() }
        Screen.click(activity, "Open Google Play")
        assertEquals(
            "https://play.google.com/store/apps/details?id=com.pelvitec.mx.launcher&utm_source=acb-app&utm_medium=in-app-referral",
            shadowOf(activity).nextStartedActivity.dataString
        )
        Screen.click(activity, "Not now")
        waitFor { !dialogShown() }
        // After the dialog is dismissed, the banner can open it again.
        Screen.click(activity, "Get MX Launcher")
        assertTrue(dialogShown())
        Screen.click(activity, "Not now")
        waitFor { !dialogShown() }

        home()
        // There is no state to wait for, so a fixed 20 rounds give a dialog time to appear before
        // checking that none did.
        repeat(20) { Screen.idle(); Thread.sleep(10) }
        assertFalse(dialogShown())
    }

    @Test
    fun lastSyncShowsWholeMinutesThenHoursThenDays() {
        home()
        // Waits until every SyncComponent reports SUCCESS, so that no sync still running can
        // overwrite the times set below.
        waitFor {
            runBlocking { manager.observeUpdates().first() }.components.values
                .count { it.status == SyncStatus.SUCCESS } == SyncComponent.entries.size
        }
        // Opens the app's "filters" database directly to move the time of the last sync attempt
        // back.
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("filters").path, null, SQLiteDatabase.OPEN_READWRITE)
        // Whole units, rounded down. 59 min stays in minutes. 90 min gives 1 h, and 1439 min gives
        // 23 h (23.98 rounded down), so hours are used from 60 min until just under 1440 min. 3000
        // min is 50 h, which shows as 2 days.
        for ((minutesAgo, shown) in listOf(59 to "Last sync 59 min ago", 90 to "Last sync 1 h ago", 1439 to "Last sync 23 h ago", 3000 to "Last sync 2 days ago")) {
            // Updates every row, so each component appears to have been attempted that long ago.
            db.execSQL("UPDATE sync_metadata SET lastAttemptTime = ?", arrayOf(System.currentTimeMillis() - minutesAgo * 60_000L))
            // A new Home launch for each value reads the changed time afresh.
            val activity = home()
            waitFor { shown in Screen.texts(activity) }
        }
        db.close()
    }
}
