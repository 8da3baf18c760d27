/*
 * Runs one filter sync per accepted start command, on a main-thread coroutine scope and under a
 * foreground notification, and stops itself when the sync ends. The syncing flag keeps a start
 * that arrives during a sync from launching a second one, and keeps stopSelf from ending the sync
 * that is running. After a sync that returns, a daily periodic sync is scheduled, and a false
 * result also adds one single sync through SyncWorkHelper. onDestroy cancels the scope, which
 * cancels a sync still running.
 */
package com.melvelix.contentblocker.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.melvelix.filter_sync.IxlaVexHelper
import com.melvelix.contentblocker.workers.SyncWorkHelper
import com.pelvitec.melvelix.fsb.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Runs a filter sync in the foreground for the reason in its intent ("sync_reason"), then stops.
 * Only intents with "sync_filters_extra" set to true do any work.
 */
class LoadFiltersService : Service(), CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Main) {

    private val ixlaVexHelper: IxlaVexHelper by inject()
    private var syncing = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The service was started as a foreground service, so it enters the foreground in any case.
        startForeground(NOTIFICATION_ID, createForegroundNotification())
        // A start without the extra, or one that arrives while a sync runs, launches nothing;
        // stopSelf is skipped during a sync so the running one keeps the service alive.
        if (intent?.getBooleanExtra(SYNC_FILTERS_EXTRA, false) != true || syncing) {
            if (!syncing) stopSelf()
            return START_NOT_STICKY
        }
        syncing = true
        val reason = intent.getStringExtra(SYNC_REASON) ?: "unknown"
        launch {
            try {
                Timber.i("Sync filters, reason: %s", reason)
                val synced = ixlaVexHelper.syncFilters(reason)
                // Reached only when syncFilters returns; if it throws, neither sync is scheduled.
                SyncWorkHelper.schedulePeriodicSync(this@LoadFiltersService)
                if (!synced) SyncWorkHelper.scheduleSingleSync(this@LoadFiltersService)
            } finally {
                syncing = false
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    private fun createForegroundNotification(): Notification {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.filters_channel_name), NotificationManager.IMPORTANCE_LOW)
        )
        return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.drawable.ic_ad_clear_icon)
            .setContentTitle(getString(R.string.filters_update_title))
            .build()
    }

    private companion object {
        const val SYNC_FILTERS_EXTRA = "sync_filters_extra"
        const val SYNC_REASON = "sync_reason"
        const val NOTIFICATION_ID = 124
        const val NOTIFICATION_CHANNEL = "filters_update"
    }
}
