/*
 * Runs a filter sync in the background under WorkManager and maps its outcome to a work result.
 * The worker's tags decide whether the run counts as a one-off or a periodic check, and that
 * choice sets both the analytics event and the trigger label passed to the sync.
 */
package com.melvelix.contentblocker.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.melvelix.contentblocker.MelveLixApplication
import com.melvelix.contentblocker.analytics.FirebaseReporter
import com.melvelix.contentblocker.db.FilterRepository
import com.melvelix.contentblocker.util.IxlaVexHelper
import javax.inject.Inject
import timber.log.Timber

/**
 * Background worker that runs a filter sync and reports the kind of check that triggered it.
 */
class SyncFilterWorker(applicationContext: Context, workerParameters: WorkerParameters) :
        CoroutineWorker(applicationContext, workerParameters) {

    @Inject lateinit var filterRepository: FilterRepository
    @Inject lateinit var ixlaVexHelper: IxlaVexHelper
    @Inject lateinit var firebaseReporter: FirebaseReporter

    override suspend fun doWork(): Result {

        // The lateinit fields above stay unset until this call, so it must come before any use of
        // them.
        MelveLixApplication.appComponent().inject(this)

        Timber.i("Work manager tags: %s", tags.toTypedArray().contentToString())

        // Only work tagged "single_sync_filters" counts as a one-off sync; any other set of tags
        // is treated as periodic.
        val isSingleSync = tags.contains("single_sync_filters")

        val trigger = if(isSingleSync) {
            firebaseReporter.logEvent("SingleScheduledCheck", "runFilterCheck")
            "failure_sync"
        } else {
            firebaseReporter.logEvent("PeriodicScheduledCheck", "runFilterCheck")
            "periodic_sync"
        }

        // False makes WorkManager retry the work under its backoff policy instead of failing it.
        return when (ixlaVexHelper.syncFilters(trigger)) {
            true -> {
                // Only one-off syncs notify SyncWorkHelper on success.
                if(isSingleSync) SyncWorkHelper.onSingleSyncSucceeded()
                Timber.d("SyncFilterWorker success") 
                Result.success()
            }

            else -> {
                Timber.d("SyncFilterWorker failed")
                Result.retry()
            }
        }
    }

}
