/*
 * Runs EasyListSyncService through the EasyListSync helper against a local FilterServer, then
 * inspects the EasyListConfigStore singleton, the list files under EasyListPaths, and the services
 * and broadcasts that were started. The first test follows a forced run from the receiver through
 * to scheduling the next check. The second seeds the store with a user's choice and a list the
 * server no longer offers. The third makes the config download fail after a good sync.
 */
package com.pelvitec.asimov.easylist

import android.content.Intent
import com.google.gson.Gson
import com.pelvitec.melvelix.sbrowser.app.MelveLixApplication
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MelveLixApplication::class)
class EasyListSyncServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The store is a singleton read through getInstance, so save and load here act on the same
     * config the service uses.
     */
    private val store = EasyListConfigStore.getInstance()

    /**
     * Each nextStartedService call removes one entry from the queue until it returns null, which
     * ends the sequence; a second call therefore sees only services started since the first.
     */
    private fun startedActions(): List<String?> =
        generateSequence { shadowOf(app).nextStartedService }.map { it.action }.toList()

    @Test
    fun forcedRunFromReceiverStoresListsActivatesDefaultsAndStartsEngine() {
        // Clears the queue so that the next started service is the one the receiver forwards.
        shadowOf(app).clearStartedServices()
        EasyListSyncCheckReceiver().onReceive(app, Intent("com.pelvitec.asimov.job.FORCE_RUN"))
        val forwarded = shadowOf(app).nextStartedService
        assertEquals(EasyListSyncService::class.java.name, forwarded.component?.className)

        // Runs the service with the exact intent the receiver produced, not a copy made by the
        // test.
        val service = EasyListSync.run(forwarded)

        val lists = store.load().easylists
        assertEquals(listOf("easylist", "easyprivacy", "annoyances"), lists.map { it.id })
        // With no earlier config, the first two lists are switched on by default and the third is
        // left off.
        assertEquals(listOf(true, true, false), lists.map { it.isActive })
        assertTrue(File(EasyListPaths.getFinalPath("easylist")).readText().contains("||ads.example.com^"))
        // The downloaded list is moved into its final path; no temporary file may remain.
        assertFalse(File(EasyListPaths.getTempPath("easylist")).exists())
        assertEquals(
            listOf("com.pelvitec.melvelix.sbrowser.engine.ACTION_UPDATE_BLOCKER", "com.pelvitec.asimov.job.FINISHED"),
            startedActions())
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.pelvitec.melvelix.sbrowser.engine.ACTION_EASYLIST_CONFIG_UPDATED" })

        // FINISHED sets the timer for the next check a day later, through the receiver.
        service.onStartCommand(Intent("com.pelvitec.asimov.job.FINISHED"), 0, 2)
        // The !! fails the test if no alarm was set.
        val alarm = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).nextScheduledAlarm!!
        // The window of 23 to 24 hours allows for time already spent in the test, measured before
        // the assertion.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 23 * 3600_000L..24 * 3600_000L)
    }

    @Test
    fun laterSyncKeepsUserChoicesAndDeletesRemovedLists() {
        // Seeds a config in which the user has switched easylist off and which has a "gone" list
        // the server does not serve.
        store.save(Gson().fromJson(
            """{"easylists":[{"id":"easylist","name":"EasyList","md5":"0","active":false},{"id":"gone","name":"Gone","md5":"0","active":true}]}""",
            EasyListConfig::class.java))
        // Gives the list that is about to be removed a file, so that its deletion can be seen.
        File(EasyListPaths.getFinalPath("gone")).writeText("||gone.example^")

        EasyListSync.forced()

        // A known list keeps the user's choice; with a known list no default is switched on.
        assertEquals(listOf(false, false, false), store.load().easylists.map { it.isActive })
        assertFalse(File(EasyListPaths.getFinalPath("gone")).exists())
    }

    @Test
    fun failedConfigDownloadLeavesSavedListsAndFinishes() {
        // A first successful run saves three lists; the queue is then cleared so that only the
        // second run's starts remain.
        EasyListSync.forced()
        shadowOf(app).clearStartedServices()

        // Points the sync at a path the server does not have, so the config download fails.
        EasyListSync.run(Intent("com.pelvitec.asimov.job.FORCE_RUN"), path = "easylist/missing")

        assertEquals(3, store.load().easyListCount)
        // After a failed download only FINISHED is started, with no engine update.
        assertEquals(listOf("com.pelvitec.asimov.job.FINISHED"), startedActions())
    }
}
