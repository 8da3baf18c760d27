package com.melvelix.contentblocker.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.melvelix.filter_sync.workers.SyncFilterWorker
import java.util.concurrent.TimeUnit

/** Schedules SyncFilterWorker: a daily sync, and one more sync after a sync failed. */
object SyncWorkHelper {
    const val SINGLE_SYNC_TAG = "single_sync_filters"

    /** Set while a single sync waits or retries, so failed syncs don't stack more of them. */
    @Volatile
    private var singleSyncScheduled = false

    private val networkConstraint = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    fun schedulePeriodicSync(context: Context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "periodic_sync_filters", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<SyncFilterWorker>(1, TimeUnit.DAYS).setConstraints(networkConstraint).build(),
        )
    }

    fun scheduleSingleSync(context: Context) {
        if (singleSyncScheduled) return
        singleSyncScheduled = true
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequestBuilder<SyncFilterWorker>().addTag(SINGLE_SYNC_TAG).setConstraints(networkConstraint).build()
        )
    }

    fun onSingleSyncSucceeded() {
        singleSyncScheduled = false
    }
}
