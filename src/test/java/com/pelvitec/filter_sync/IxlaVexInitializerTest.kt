/*
 * Checks what IxlaVexInitializer does at start-up, using SyncTest's server and manager. On a first
 * launch, the start-up sync that the Application began fills in three filters, recommends and
 * downloads ads-basic, and enqueues the filterUpdate and configurationUpdate unique work. On a
 * later launch of the same version nothing is synced and filterInitialization is also enqueued.
 * runStartup keeps the main looper running until the Koin CoroutineScope has no child jobs left.
 */
package com.pelvitec.filter_sync

import android.os.Looper
import androidx.work.WorkManager
import com.pelvitec.ixlavex.SyncTest
import com.pelvitec.ixlavex.internal.repository.models.FilterDownloadStatus.DOWNLOADED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

class IxlaVexInitializerTest : SyncTest() {
    /**
     * A getter, so each read gets the scope from the Koin context that is current at that moment.
     */
    private val scope get() = GlobalContext.get().get<CoroutineScope>()

    /** Runs the start-up work the Application launched (it waits for the main thread). */
    private fun runStartup() {
        val end = System.currentTimeMillis() + 30_000
        // Any child job means start-up work is still running. Idling the main looper lets work
        // that waits on the main thread go on, and the short sleep gives background threads time.
        while (scope.coroutineContext.job.children.any()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
            // Fails after 30 s instead of hanging the test run.
            check(System.currentTimeMillis() < end) { "start-up sync did not end" }
        }
    }

    /**
     * Counts the WorkInfos under a unique name; get() blocks until WorkManager answers.
     */
    private fun uniqueWork(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().size

    @Test
    fun firstLaunchSyncsConfigurationCatalogAndDefaultFiltersAndSchedulesUpdates() {
        runStartup()

        runBlocking {
            assertEquals(3, manager.observeFilters().first().size)
            assertEquals(listOf("ads-basic"), manager.observeRecommendedFilters().first().map { it.id })
            assertEquals(listOf("ads-basic" to DOWNLOADED), manager.observeDownloadStatus().first().map { it.id to it.downloadStatus })
        }
        // Each of the two update jobs is enqueued once on a first launch, and the initialization
        // job is not enqueued.
        assertEquals(listOf(1, 1, 0), listOf("filterUpdate", "configurationUpdate", "filterInitialization").map(::uniqueWork))
    }

    @Test
    fun laterLaunchOfTheSameVersionSyncsNothingAndSchedulesTheInitialization() {
        // Cancels the first-launch start-up that the Application already began, so that only the
        // call below runs.
        scope.coroutineContext.job.children.forEach { it.cancel() }
        GlobalContext.get().get<IxlaVexInitializer>().initialize(isFirstLaunch = false, appVersionCodeChanged = false)
        runStartup()

        // No sync ran, so the filter list is still empty.
        runBlocking { assertTrue(manager.observeFilters().first().isEmpty()) }
        assertEquals(listOf(1, 1, 1), listOf("filterUpdate", "configurationUpdate", "filterInitialization").map(::uniqueWork))
    }
}
