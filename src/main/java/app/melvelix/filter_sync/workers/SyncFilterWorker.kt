/*
 * Runs a filter sync as a WorkManager coroutine job, with its sync helper and event reporter
 * resolved through Koin. The work tags decide whether this is a one-off check after a failed sync
 * or a periodic run. That choice sets the logged event and the category string passed to
 * syncFilters, and only a successful one-off run is reported back to SyncWorkHelper.
 */
package app.melvelix.filter_sync.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.melvelix.filter_sync.IxlaVexHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import analytics.FirebaseReporter
import com.melvelix.contentblocker.workers.SyncWorkHelper
import timber.log.Timber

class SyncFilterWorker(
    applicationContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(applicationContext, workerParameters), KoinComponent {

    private val ixlaVexHelper: IxlaVexHelper by inject()
    private val tracker: FirebaseReporter by inject()

    override suspend fun doWork(): Result {
        Timber.v("Work manager tags: %s", tags.toTypedArray().contentToString())
        // Only work tagged "single_sync_filters" counts as the one-off failure check; any other
        // set of tags is treated as periodic.
        val isFailedCheck = this.tags.contains("single_sync_filters")
        val category = if (isFailedCheck) {
            tracker.logEvent("SingleScheduledCheck", "runFilterCheck")
            "failure_sync"
        } else {
            tracker.logEvent("PeriodicScheduledCheck", "runFilterCheck")
            "periodic_sync"
        }

        if (ixlaVexHelper.syncFilters(category)) {
            if (isFailedCheck) {
                SyncWorkHelper.onSingleSyncSucceeded()
            }

            Timber.i("SyncFilterWorker success")
            return Result.success()
        } else {
            Timber.i("SyncFilterWorker failed")
            return Result.retry() // Always try again later
        }
    }
}
