/*
 * Runs a WorkManager job that reads sync settings from its input and sets up IxlaVexManager. It
 * then runs the full or minimal refresh chosen by the sync mode. The job succeeds only when the
 * manager reports that initialization is complete, and otherwise asks to be retried.
 */
package com.pelvitec.ixlavex.internal.sync.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.ixlavex.SyncScheduler
import com.pelvitec.ixlavex.IxlaVexManager
import com.pelvitec.ixlavex.SyncConfig
import com.pelvitec.ixlavex.SyncMode
import logging.Logger

internal class FilterInitializationWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    private suspend fun runSyncMode(config: SyncConfig, manager: IxlaVexManager){
        when (config.syncMode) {
            SyncMode.FULL -> {
                manager.refreshAllFilterInfo()
            }
            SyncMode.MINIMAL -> {
                manager.refreshConfigAndEnabledFilters()
            }
        }
    }

    override suspend fun doWork(): Result {
        return try {
            val config = SyncScheduler.parseSyncConfig(inputData)
                ?: return Result.failure()
            val manager = IxlaVexManager.getInstance()
            manager.setup(applicationContext, config)
            runSyncMode(config, manager)
            // Success depends on isInitializationComplete rather than on any component status.
            if (manager.isInitializationComplete()) {
                Result.success()
            } else {
                Result.retry()
            }
        } catch (e: Exception) {
            Logger.error(e, "Failed to download initial configuration or filters")
            // Unlike the other two workers, a caught exception here yields retry, so only input
            // that cannot be parsed fails outright.
            Result.retry()
        }
    }
}
