/*
 * Foreground service that reloads DNS servers from config. onStartCommand acts only on intents
 * carrying load_dns_config set to true. For those, it promotes the service to the foreground with
 * a notification, sets loading and launches a coroutine on the Default dispatcher. That coroutine
 * calls DnsRepository.loadServersFromConfig and then marks the preferences loaded. When the
 * coroutine ends, in any way, the service drops its notification and stops itself; intents without
 * the extra stop it at once.
 */
package app.melvelix.dns.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.melvelix.dns.R
import app.melvelix.dns.extensions.setLoaded
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import timber.log.Timber

class DnsLoadService : Service(), CoroutineScope, KoinComponent {

    companion object {
        private const val LOAD_DNS_CONFIG = "load_dns_config"
        private const val NOTIFICATION_ID = 125
        private const val NOTIFICATION_CHANNEL = "dns_update"
    }

    /**
     * Set once per instance and never cleared, so further start requests during a load only return
     * START_NOT_STICKY.
     */
    private var loading: Boolean = false
    /**
     * Resolved from Koin on first use; loadDnsServers casts it to DnsRepository, so the binding
     * must be that class.
     */
    private val repository: Lazy<DnsDataSource> = inject()
    private val prefs: Lazy<SharedPreferences> = inject()

    /**
     * Parent of every coroutine launched here, combined with Dispatchers.Default in
     * coroutineContext.
     */
    private var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default.plus(job)

    override fun onCreate() {
        super.onCreate()
        createChannel()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand intent: %s", intent.toString())

        // A null intent or a missing or false extra leaves nothing to do, so the service stops
        // without loading.
        if (intent == null || !intent.getBooleanExtra(LOAD_DNS_CONFIG, false)) {
            stopForegroundService()
            return START_NOT_STICKY
        }

        // The extra is known to be true here, so loading alone decides whether a new load begins.
        if (intent.getBooleanExtra(LOAD_DNS_CONFIG, false) && !loading) {
            // startForeground comes before the load, so the notification is shown while the
            // coroutine runs.
            startForeground(NOTIFICATION_ID, createForegroundNotification())
            loading = true
            loadDnsServers()
        }

        return START_NOT_STICKY
    }

    /**
     * Registers the channel again, as createChannel does; registering an existing channel id is
     * allowed.
     */
    private fun createForegroundNotification(): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists only on API 26+
            val name = getString(R.string.dns_channel_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(NOTIFICATION_CHANNEL, name, importance)
            // Register the channel with the system
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }

        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.dns_update_title))
            .setContentText(getString(R.string.dns_update_text))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        return builder.build()
    }

    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists only on API 26+
            val name = getString(R.string.dns_channel_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(NOTIFICATION_CHANNEL, name, importance)
            // Register the channel with the system
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    private fun loadDnsServers() {
        // setLoaded(true) runs only if loadServersFromConfig returns normally, while
        // invokeOnCompletion fires on success, failure or cancellation alike.
        launch {
            Timber.d("Load dns servers from config")
            (repository.value as DnsRepository).loadServersFromConfig(this@DnsLoadService)
            prefs.value.setLoaded(true)
        }.invokeOnCompletion {
            stopForegroundService()
        }
    }

    private fun stopForegroundService() {
        // Passing true also removes the notification.
        stopForeground(true)
        stopSelf()
    }
}
