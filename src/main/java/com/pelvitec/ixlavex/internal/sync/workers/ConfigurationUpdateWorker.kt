/*
 * Runs a WorkManager job that rebuilds sync settings from its input data and calls setup on the
 * IxlaVexManager from getInstance. It then triggers a full or minimal refresh depending on the
 * sync mode. Last, it turns the CONFIG component's status, taken from the first state that
 * observeUpdates emits, into a WorkManager result.
 */
package com.pelvitec.ixlavex.internal.sync.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.ixlavex.SyncScheduler
import com.pelvitec.ixlavex.IxlaVexManager
import com.pelvitec.ixlavex.SyncMode
import com.pelvitec.ixlavex.models.SyncComponent
import com.pelvitec.ixlavex.models.SyncStatus
import logging.Logger
import kotlinx.coroutines.flow.first

internal class ConfigurationUpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            // A null parse result returns failure straight out of doWork, so input that cannot be
            // parsed is never retried.
            val config = SyncScheduler.parseSyncConfig(inputData)
                ?: return Result.failure()

            val syncManager = IxlaVexManager.getInstance()
            syncManager.setup(applicationContext, config)

            Logger.info("Starting configuration sync with mode: ${config.syncMode}")
            when (config.syncMode) {
                SyncMode.FULL -> syncManager.refreshAllFilterInfo()
                SyncMode.MINIMAL -> syncManager.refreshConfigAndEnabledFilters()
            }

            // first() suspends until the flow emits, then takes only that single state, and the
            // decision below rests on it alone.
            val state = syncManager.observeUpdates().first()
            // A missing CONFIG entry or a null status gives null here, which falls to the else
            // branch and ends as failure rather than retry.
            when (state.components[SyncComponent.CONFIG]?.status) {
                SyncStatus.SUCCESS -> {
                    Logger.debug("Configuration sync completed successfully")
                    Result.success()
                }

                SyncStatus.FAILED -> {
                    Logger.warn("Configuration sync completed with a failure")
                    Result.retry()
                }

                else -> {
                    Logger.warn("Configuration sync in unexpected state: ${state.components[SyncComponent.CONFIG]?.status}")
                    Result.failure()
                }
            }
        } catch (e: Exception) {
            // Only Exception subclasses are caught here, and any of them ends the work as failure,
            // while a reported FAILED status is retried instead.
            Logger.error(e, "Configuration sync worker failed")
            Result.failure()
        }
    }
}
