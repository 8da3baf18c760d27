/*
 * Runs SyncFilterWorker.doWork directly, with WorkerParameters built by hand, against a
 * FilterServer on its default data. setUp points the config API at the server, turns event
 * collection on and clears the recorded analytics events, so syncReasons sees only this test's
 * events. The test first runs a single sync that must succeed, then stops the server and makes a
 * run with no tags that must ask for a retry.
 */
package app.melvelix.filter_sync.workers

import android.app.Application
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.DefaultWorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import filterserver.FilterServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import preferences.DnsPreferences
import repository.FilterRepositoryApi
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SyncFilterWorkerTest {
    private lateinit var server: FilterServer
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = FilterServer().start()
        System.setProperty("configapi.baseUrl", server.baseUrl)
        GlobalContext.get().get<DnsPreferences>().saveEventCollection(true)
        Firebase.analytics.events.clear()
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    private fun runWorker(vararg tags: String): Result = runBlocking {
        // The tags are the only thing that differs between runs. The executors run their tasks on
        // the calling thread, and the progress and foreground updaters return futures that are
        // never completed.
        SyncFilterWorker(app, WorkerParameters(UUID.randomUUID(), Data.EMPTY, tags.toList(), WorkerParameters.RuntimeExtras(),
            0, 0, { it.run() }, Dispatchers.Default, WorkManagerTaskExecutor { it.run() }, DefaultWorkerFactory,
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })).doWork()
    }

    /** The reasons the syncs were started for, as reported. */
    private fun syncReasons() = Firebase.analytics.events.filter { it.first == "LIFE_CYCLE" }.map { it.second!!.getString("reason") }

    @Test
    fun singleSyncRunsOnceAndPeriodicSyncRetriesWhenTheServerIsDown() {
        // The single_sync_filters tag makes a single sync, which stores the three filters of the
        // stub data.
        assertEquals(Result.success(), runWorker("single_sync_filters"))
        assertEquals(3, runBlocking { GlobalContext.get().get<FilterRepositoryApi>().getAllFilters() }.size)

        server.stop()
        // With no tags and the server down, the run fails and returns retry instead of failure.
        assertEquals(Result.retry(), runWorker())
        // The LIFE_CYCLE reasons from both runs together must equal exactly these two, in this
        // order.
        assertEquals(listOf("failure_sync", "periodic_sync"), syncReasons())
    }
}
