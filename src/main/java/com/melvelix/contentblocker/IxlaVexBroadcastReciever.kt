/*
 * Starts the filter sync service when the locale changes, the device finishes booting or the app
 * is updated, and passes the broadcast action as the sync reason. Any other action is logged as a
 * warning.
 */
package com.melvelix.contentblocker

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.melvelix.contentblocker.service.LoadFiltersService
import timber.log.Timber

class IxlaVexBroadcastReciever : BroadcastReceiver() {
    @SuppressLint("BinaryOperationInTimber")
    override fun onReceive(context: Context?, intent: Intent?) {
        val intentAction = intent?.action
        when (intentAction) {
            // These three actions share one branch, so all of them trigger the same sync.
            Intent.ACTION_LOCALE_CHANGED,
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            -> {
                if (intent != null && context != null) {
                    // The fallback reason cannot be used on this branch, because the action has
                    // already matched a non-null constant.
                    startIxlaVex(intent.action ?: "unknown_broadcast", context)
                }
            }
            else -> if (intent != null) {
                Timber.w("Unknown intent action: ${intent.action}")
            }
        }
    }

    /**
     * onReceive ignores the value returned by startForegroundService.
     */
    private fun startIxlaVex(reason: String, context: Context) = ContextCompat.startForegroundService(
        context,
        Intent(context, LoadFiltersService::class.java).apply {
            // This log line runs while the Intent is being built, before the service is started.
            Timber.i("Trigger filter sync with action: %s", reason)
            putExtra("sync_filters_extra", true)
            putExtra("sync_reason", reason)
        },
    )
}
