/*
 * Runs the three sync workers directly through doWork. Their parameters come from SyncTest, and
 * their input data is the app's SyncConfig with only its sync mode replaced. The first test checks
 * that the update worker fetches a list published on the server after initialization. The second
 * stops the server and checks three things: both update workers ask to retry, the manager records
 * both components as failed, and initialization with empty input fails.
 */
package com.pelvitec.ixlavex.internal.sync.workers

import androidx.work.Data
import androidx.work.ListenableWorker.Result
import app.ixlavex.SyncScheduler
import com.pelvitec.ixlavex.SyncConfig
import com.pelvitec.ixlavex.SyncMode
import com.pelvitec.ixlavex.SyncTest
import com.pelvitec.ixlavex.models.SyncComponent
import com.pelvitec.ixlavex.models.SyncStatus
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

class SyncWorkersTest : SyncTest() {
    /**
     * Uses the SyncConfig held by Koin, so the workers receive the same settings the app would
     * pass, changing only the mode.
     */
    private fun input(mode: SyncMode = SyncMode.FULL) =
        SyncScheduler.buildInputData(GlobalContext.get().get<SyncConfig>().copy(syncMode = mode))

    @Test
    fun workersSucceedAndTheUpdateWorkerFetchesAChangedList() = runBlocking {
        manager // the app's manager, set up as Koin makes it; the workers' own setup then changes nothing
        assertEquals(Result.success(), FilterInitializationWorker(app, workerParameters(input())).doWork())

        publish("ads-basic", "1.1.0", "||new.example^\n")
        assertEquals(Result.success(), FilterUpdateWorker(app, workerParameters(input())).doWork())
        val adsBasic = manager.observeDownloadStatus().first().single()
        assertEquals("1.1.0" to "||new.example^\n", adsBasic.version to File(adsBasic.filePath).readText())

        assertEquals(Result.success(), ConfigurationUpdateWorker(app, workerParameters(input(SyncMode.MINIMAL))).doWork())
    }

    @Test
    fun aServerThatIsDownLeavesTheSyncFailedAndTheWorkersRetry() = runBlocking {
        server.stop()

        assertEquals(Result.retry(), ConfigurationUpdateWorker(app, workerParameters(input(SyncMode.MINIMAL))).doWork())
        assertEquals(Result.retry(), FilterUpdateWorker(app, workerParameters(input())).doWork())
        val states = manager.observeUpdates().first().components
        assertEquals(listOf(SyncStatus.FAILED, SyncStatus.FAILED), listOf(SyncComponent.CONFIG, SyncComponent.ENABLED_FILTERS).map { states[it]?.status })
        // With Data.EMPTY the initialization worker gets no input keys at all, and the expected
        // result is failure rather than retry.
        assertEquals(Result.failure(), FilterInitializationWorker(app, workerParameters(Data.EMPTY)).doWork())
    }
}
