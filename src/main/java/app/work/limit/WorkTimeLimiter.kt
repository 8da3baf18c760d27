/*
 * Stops work that runs too long: schedule posts one delayed runnable per StartStopToken, which
 * stops that work with STOP_REASON_TIMEOUT, and cancel withdraws it. The token-to-runnable map is
 * guarded by lock, and calls into runnableScheduler happen outside it. The default delay is 90
 * minutes, or 5,400,000 ms.
 */
package app.work.limit

import androidx.work.RunnableScheduler
import androidx.work.WorkInfo
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.concurrent.TimeUnit

public class WorkTimeLimiter @JvmOverloads constructor(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90)
) {
    private val lock = Any()
    private val runnables = mutableMapOf<StartStopToken, Runnable>()

    private fun stopOnTimeout(token: StartStopToken) {
        launcher.stopWorkWithReason(token, WorkInfo.STOP_REASON_TIMEOUT)
    }

    public fun cancel(token: StartStopToken) {
        // For an unknown or already-cancelled token, remove returns null, so the method returns
        // without touching the scheduler.
        val runnable = synchronized(lock) { runnables.remove(token) } ?: return
        runnableScheduler.cancel(runnable)
    }

    public fun schedule(token: StartStopToken) {
        val runnable = Runnable { stopOnTimeout(token) }

        // A second schedule for the same token replaces the stored runnable, so a later cancel
        // unschedules only the newer one.
        synchronized(lock) { runnables.put(token, runnable) }
        runnableScheduler.scheduleWithDelay(delayMillis, runnable)
    }
}
