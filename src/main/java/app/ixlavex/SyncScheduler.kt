/*
 * Schedules three WorkManager jobs for filter sync: a periodic configuration update, a one-time
 * filter initialization and a periodic filter update. Each needs a connected network and gets the
 * same SyncConfig flattened into worker Data. Each job is enqueued under a fixed unique name, so
 * repeated calls do not stack duplicates. The periodic jobs keep an existing schedule, while
 * initialization replaces pending work. parseSyncConfig reads back exactly the keys that
 * buildInputData writes, so a key renamed in one must be renamed in the other.
 */
package app.ixlavex

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.pelvitec.ixlavex.SyncConfig
import com.pelvitec.ixlavex.SyncMode
import com.pelvitec.ixlavex.internal.sync.workers.ConfigurationUpdateWorker
import com.pelvitec.ixlavex.internal.sync.workers.FilterInitializationWorker
import com.pelvitec.ixlavex.internal.sync.workers.FilterUpdateWorker

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Scheduler for filter sync background work
 */
class SyncScheduler(
    private val syncConfig: SyncConfig
) {

    /**
     * Build default constraints for sync work
     */
    private fun buildConstraints(): Constraints {
        // Only network connectivity is required; battery, charging and idle state are left
        // unconstrained.
        return Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }

    /**
     * Schedule periodic configuration update
     */
    fun scheduleConfigurationUpdate(context: Context) {
        // The interval is also used as the initial delay, so with 7 days the first run comes about
        // 7 days after scheduling and then every 7 days, not immediately. Failed runs retry with
        // exponential backoff starting at one hour.
        val workRequest = PeriodicWorkRequestBuilder<ConfigurationUpdateWorker>(
            syncConfig.configurationUpdateIntervalDays.toLong(),
            TimeUnit.DAYS
        )
            .setInputData(buildInputData(syncConfig))
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                1, TimeUnit.HOURS
            )
            .setConstraints(buildConstraints())
            .setInitialDelay(syncConfig.configurationUpdateIntervalDays.toLong(), TimeUnit.DAYS)
            .build()

        // KEEP leaves an already enqueued "configurationUpdate" schedule untouched, so a changed
        // interval or changed input data has no effect through this call while the old work
        // exists.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                "configurationUpdate",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
    }

    /**
     * Schedule one-time filter initialization
     */
    fun scheduleFilterInitialization(context: Context) {
        // No initial delay, so this runs as soon as a network is available; failures retry with
        // exponential backoff starting at 30 seconds.
        val workRequest = OneTimeWorkRequestBuilder<FilterInitializationWorker>()
            .setInputData(buildInputData(syncConfig))
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                30, TimeUnit.SECONDS
            )
            .setConstraints(buildConstraints())
            .build()

        // REPLACE cancels any existing "filterInitialization" work and enqueues this request, so
        // calling again restarts initialization with the current config.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "filterInitialization",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
    }

    /**
     * Schedule periodic filter update
     */
    fun scheduleFilterUpdate(context: Context) {
        // This follows the configuration job's pattern but counts in hours: with a 12-hour
        // interval, the first run comes about 12 hours after scheduling.
        val workRequest = PeriodicWorkRequestBuilder<FilterUpdateWorker>(
            syncConfig.filterUpdateIntervalHours.toLong(),
            TimeUnit.HOURS
        )
            .setInputData(buildInputData(syncConfig))
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                1, TimeUnit.HOURS
            )
            .setConstraints(buildConstraints())
            .setInitialDelay(syncConfig.filterUpdateIntervalHours.toLong(), TimeUnit.HOURS)
            .build()

        // KEEP means a changed filterUpdateIntervalHours is ignored while "filterUpdate" is
        // already scheduled.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                "filterUpdate",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
    }

    /**
     * Building and parsing are kept in the companion object, so both work from a SyncConfig or
     * from Data alone, without a scheduler instance.
     */
    companion object {
        /**
         * Build input data for worker
         */
        fun buildInputData(syncConfig: SyncConfig): Data {
            // All eight SyncConfig fields become primitive Data entries. syncMode is stored as its
            // name string, which parseSyncConfig later hands to SyncMode.parse.
            return Data.Builder()
                .putString("client_id", syncConfig.clientId)
                .putString("client_version", syncConfig.clientVersion)
                .putString("client_type", syncConfig.clientType)
                .putString("base_url", syncConfig.baseUrl)
                .putInt(
                    "filter_update_interval_hours",
                    syncConfig.filterUpdateIntervalHours
                )
                .putInt(
                    "config_refresh_days",
                    syncConfig.configurationUpdateIntervalDays
                )
                .putBoolean(
                    "enable_background_sync",
                    syncConfig.enableBackgroundSync
                )
                .putString(
                    "sync_mode",
                    syncConfig.syncMode.name
                )
                .build()
        }

        /**
         * Parse SyncConfig from worker input data
         */
        fun parseSyncConfig(inputData: Data): SyncConfig? {
            // The four string fields are mandatory: a missing one throws IllegalArgumentException,
            // which the catch below turns into a null result.
            return try {
                val clientId = inputData.getString("client_id")
                    ?: throw IllegalArgumentException("Missing client ID in worker input data")
                val clientVersion = inputData.getString("client_version")
                    ?: throw IllegalArgumentException("Missing client version in worker input data")
                val clientType = inputData.getString("client_type")
                    ?: throw IllegalArgumentException("Missing client type in worker input data")
                val baseUrl = inputData.getString("base_url")
                    ?: throw IllegalArgumentException("Missing base URL in worker input data")

                // The numeric and boolean fields fall back to defaults when absent (12 hours, 7
                // days, background sync on), so Data lacking them still yields a config.
                val filterUpdateIntervalHours = inputData.getInt(
                    "filter_update_interval_hours",
                    12
                )
                val configRefreshDays = inputData.getInt(
                    "config_refresh_days",
                    7
                )
                val enableBackgroundSync = inputData.getBoolean(
                    "enable_background_sync",
                    true
                )
                // May be null; it is passed to SyncMode.parse as read.
                val syncMode = inputData.getString("sync_mode")

                SyncConfig(
                    clientId = clientId,
                    clientVersion = clientVersion,
                    clientType = clientType,
                    baseUrl = baseUrl,
                    filterUpdateIntervalHours = filterUpdateIntervalHours,
                    configurationUpdateIntervalDays = configRefreshDays,
                    enableBackgroundSync = enableBackgroundSync,
                    syncMode = SyncMode.parse(syncMode)
                )
            } catch (e: IllegalArgumentException) {
                // Any IllegalArgumentException, including one from SyncMode.parse or the
                // SyncConfig constructor, becomes null. Other exceptions propagate.
                Timber.w(e, "Failed to parse SyncConfig from worker input data")
                return null
            }
        }
    }
}
