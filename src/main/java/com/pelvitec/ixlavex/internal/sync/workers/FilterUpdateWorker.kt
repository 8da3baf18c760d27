/*
 * Runs a WorkManager job that reads sync settings from its input, sets up IxlaVexManager and
 * updates only the enabled filters. It then turns the ENABLED_FILTERS status, taken from the first
 * state that observeUpdates emits, into a WorkManager result.
 */
package com.pelvitec.ixlavex.internal.sync.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.ixlavex.SyncScheduler
import com.pelvitec.ixlavex.IxlaVexManager
import com.pelvitec.ixlavex.models.SyncComponent
import com.pelvitec.ixlavex.models.SyncStatus
import logging.Logger
import kotlinx.coroutines.flow.first

internal class FilterUpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            val config = SyncScheduler.parseSyncConfig(inputData)
                ?: return Result.failure()

            val manager = IxlaVexManager.getInstance()
            manager.setup(applicationContext, config)

            Logger.debug("Starting periodic filter sync")
            // The sync mode is not consulted here, so updateEnabledFilters runs whichever mode the
            // config holds.
            manager.updateEnabledFilters()

            // Collection starts only after updateEnabledFilters returns, and first() keeps just
            // one emitted state.
            val state = manager.observeUpdates().first()
            // SUCCESS maps to success and FAILED maps to retry. Any other status, or null when the
            // entry is absent, ends as failure.
            when (val status = state.components[SyncComponent.ENABLED_FILTERS]?.status) {
                SyncStatus.SUCCESS -> {
                    Logger.debug("Enabled filters sync succeeded")
                    Result.success()
                }

                SyncStatus.FAILED -> {
                    Logger.error("Enabled filters sync failed")
                    Result.retry()
                }

                else -> {
                    Logger.warn("Enabled filters sync status: $status")
                    Result.failure()
                }
            }
        } catch (e: Exception) {
            // A caught Exception ends the work as failure without retry, unlike a reported FAILED
            // status.
            Logger.error(e, "Filter sync worker failed with exception")
            Result.failure()
        }
    }
}
