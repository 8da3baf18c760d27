/*
 * Checks LoadFiltersService against a local FilterServer on a copy of the stub data. The cases are
 * a boot broadcast that starts a sync, failing syncs that schedule one retry, and an intent
 * without the sync extra. setUp also clears WorkManager and calls
 * SyncWorkHelper.onSingleSyncSucceeded, so work or state left by earlier tests does not change
 * what is scheduled here. runService starts the service and pumps the main looper until the
 * service stops itself; every test needs that before it reads what was stored or scheduled.
 */
package com.melvelix.contentblocker

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.melvelix.contentblocker.service.LoadFiltersService
import com.melvelix.contentblocker.workers.SyncWorkHelper
import filterserver.FilterServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.SharedPreferenceHelper
import repository.FilterRepositoryApi
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoadFiltersServiceTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var server: FilterServer
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        val data = tmp.newFolder()
        File("stubs/filterserver/data").copyRecursively(data)
        server = FilterServer(data).start()
        System.setProperty("configapi.baseUrl", server.baseUrl)
        // WorkManager keeps one instance per process: clear what earlier tests scheduled.
        WorkManager.getInstance(app).cancelAllWork().result.get()
        WorkManager.getInstance(app).pruneWork().result.get()
        // Called before each test so the helper starts from the state a successful single sync
        // leaves.
        SyncWorkHelper.onSingleSyncSucceeded()
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    private fun runService(intent: Intent) {
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        val service = Robolectric.buildService(LoadFiltersService::class.java, intent).create().startCommand(0, 1).get()
        // The 20-second cap makes a service that never stops fail the assert below instead of
        // hanging the test.
        val end = System.currentTimeMillis() + 20_000
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < end) {
            // Idling the main looper runs the work posted to it, and the short sleep gives
            // background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun bootBroadcastStartsASyncThatStoresTheFiltersAndKeepsTheUsageDataChoiceMadeOnHome() {
        GlobalContext.get().get<SharedPreferenceHelper>().setAnalyticsEnabled(true)
        // The broadcast is delivered when the main looper is idled; the receiver should then start
        // the service, and that intent is taken here to run it.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedService
        // The boot action itself is passed on as the sync reason.
        assertEquals(Intent.ACTION_BOOT_COMPLETED, intent.getStringExtra("sync_reason"))

        runService(intent)

        assertEquals(3, runBlocking { GlobalContext.get().get<FilterRepositoryApi>().getAllFilters() }.size)
        assertTrue(File(app.filesDir, "exp_filter.txt").readText().contains("||ads.example^"))
        // The usage data choice saved before the sync still holds after it.
        assertTrue(Firebase.analytics.isCollectionEnabled)
        val work = WorkManager.getInstance(app)
        // After a successful sync the periodic work is enqueued and no single-sync work is left.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("periodic_sync_filters").get().single().state)
        assertEquals(0, work.getWorkInfosByTag(SyncWorkHelper.SINGLE_SYNC_TAG).get().size)
    }

    @Test
    fun failedSyncSchedulesASingleSync() {
        server.stop()
        val intent = Intent(app, LoadFiltersService::class.java).putExtra("sync_filters_extra", true).putExtra("sync_reason", "test")
        runService(intent)
        // Both runs fail because the server is down.
        runService(intent)

        // One retry is scheduled however many syncs fail before it runs.
        val single = WorkManager.getInstance(app).getWorkInfosByTag(SyncWorkHelper.SINGLE_SYNC_TAG).get()
        // Exactly one entry, still enqueued, for the two failed syncs.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), single.map { it.state })
    }

    @Test
    fun intentWithoutTheSyncExtraStopsTheService() {
        // Without sync_filters_extra the service stops without syncing, so nothing is stored.
        runService(Intent(app, LoadFiltersService::class.java))
        assertEquals(0, runBlocking { GlobalContext.get().get<FilterRepositoryApi>().getAllFilters() }.size)
    }
}
