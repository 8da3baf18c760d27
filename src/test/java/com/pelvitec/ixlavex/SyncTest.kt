package com.pelvitec.ixlavex

import android.app.Application
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import filterserver.FilterServer
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Shared set-up of the filter sync tests: the stand-in filter server on a copy of its data (the
 * app's ixlavex.baseUrl setting points at it), the sync manager made afresh for each test's
 * Application (it is a process-wide singleton), and a WorkManager of the test's own (the device's
 * start-up provider makes it; here workers run only where a test runs them).
 */
@RunWith(RobolectricTestRunner::class)
abstract class SyncTest {
    lateinit var server: FilterServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    val manager: IxlaVexManager by lazy { GlobalContext.get().get() }

    @Before
    fun startServer() {
        val data = Files.createTempDirectory("filterserver").toFile()
        File("stubs/filterserver/data").copyRecursively(data)
        server = FilterServer(data).start()
        System.setProperty("ixlavex.baseUrl", server.baseUrl + "catalog")
        resetManager()
        val work = Configuration.Builder().setExecutor { }.setTaskExecutor(Executors.newSingleThreadExecutor()).build()
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(app, work, WorkManagerTaskExecutor(work.taskExecutor)))
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
        resetManager()
    }

    /** Replaces a list on the server and raises its catalog version. */
    fun publish(id: String, version: String, rules: String) {
        File(server.dataDir, "catalog/lists/$id.txt").writeText(rules)
        val catalog = File(server.dataDir, "catalog/filters.json")
        catalog.writeText(catalog.readText().replace(Regex("(\"id\": \"$id\"[^}]*\"version\": \")[^\"]*"), "$1$version"))
    }

    fun workerParameters(input: Data) = Executors.newSingleThreadExecutor().let { executor ->
        WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            Dispatchers.Default, WorkManagerTaskExecutor(executor), androidx.work.DefaultWorkerFactory,
            { _, _, _ -> error("unused") }, { _, _, _ -> error("unused") }
        )
    }

    companion object {
        fun resetManager() = IxlaVexManager::class.java.getDeclaredField("instance").run {
            isAccessible = true
            set(null, null)
        }
    }
}
