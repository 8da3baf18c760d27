/*
 * Reacts to system broadcasts. After the app package is replaced, it starts DnsLoadService as a
 * foreground service with load_dns_config set, so the DNS config is reloaded. On a normal or
 * quick-boot power-on, it passes the stored restart flag to RestartPolicy and starts
 * LocalVpnService only if that returns true. Other actions are only logged. SharedPreferences are
 * injected by Koin.
 */
package app.melvelix.dns

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import app.melvelix.dns.data.DnsLoadService
import app.melvelix.dns.extensions.RestartPolicy
import app.melvelix.dns.extensions.restartFlag
import app.melvelix.dns.extensions.startServiceCompat
import app.melvelix.dns.tun.LocalVpnService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class DnsBroadcastReciever : BroadcastReceiver(), KoinComponent, CoroutineScope {

    private val prefs: SharedPreferences by inject()
    private var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default.plus(job)

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent is ignored; the context is checked only in the branches that use it.
        intent ?: return

        when (intent.action) {
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                context ?: return
                handleAppUpdated(context)
            }

            // Quick-boot power-on is handled exactly like a normal boot.
            Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON" -> {
                context ?: return
                handleBootCompleted(context)
            }
            else -> {
                Timber.w("Unknown intent action: ${intent.action}")
            }
        }
    }

    private fun handleBootCompleted(context: Context) {
        val shouldRestart = RestartPolicy.shouldRestart(prefs.restartFlag())
        Timber.d("On boot completed shouldRestart: $shouldRestart")

        if (shouldRestart) {
            context.startServiceCompat(LocalVpnService::class.java)
        }
    }

    private fun handleAppUpdated(context: Context) {
        Timber.d("On app updated, update DNS config")
        val intent = Intent(context, DnsLoadService::class.java).apply {
            // The key must match DnsLoadService's LOAD_DNS_CONFIG value, or that service stops
            // itself without loading.
            putExtra("load_dns_config", true)
        }
        ContextCompat.startForegroundService(context, intent)
    }
}
