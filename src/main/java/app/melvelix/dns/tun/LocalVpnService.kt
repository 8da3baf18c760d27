package app.melvelix.dns.tun

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.IBinder
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationCompat
import app.melvelix.dns.R
import app.melvelix.dns.data.DnsDataSource
import app.melvelix.dns.data.local.DnsEntity
import app.melvelix.dns.extensions.setRestartFlag
import app.melvelix.dns.util.DnsServerNotSet
import app.melvelix.dns.util.VpnNotPreparedException
import com.pelvitec.libs.dnsx.DnsProtocol
import com.pelvitec.libs.dnsx.DnsxApis
import com.pelvitec.libs.dnsx.DnsxConfigParameters
import com.pelvitec.libs.dnsx.DnsxEventListener
import com.pelvitec.libs.dnsx.DnsxState
import com.pelvitec.libs.dnsx.DnsxStopReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import tunnel.TunnelThread

/**
 * Acts as listener for both the tunnel thread and dnsx, so failures from either side arrive as the
 * callbacks at the bottom.
 */
class LocalVpnService : VpnService(), KoinComponent, TunnelListener, DnsxEventListener {
    /**
     * Null after clearListener or onDestroy, which is why every report uses a safe call.
     */
    private var listener: VpnStateListener? = null
    /**
     * Set by openConnection and cleared by closeConnection, so it is non-null only while a tunnel
     * is open.
     */
    private var tunnel: ParcelFileDescriptor? = null
    /**
     * Not reset by closeConnection, so a repeated close reaches the same thread again.
     */
    private var connection: TunnelThread? = null
    private val binder = ServiceBinder(this)

    /**
     * Resolved from Koin on first use, not when the service is built.
     */
    private val dnsxApis: Lazy<DnsxApis> = lazy {
        getKoin().get<DnsxApis>()
    }

    private fun createConfigParameters(server: DnsEntity): DnsxConfigParameters {
        val dnsMode: DnsProtocol = if (app.melvelix.dns.data.DnsProtocol.fromProtocol(server.protocol) == app.melvelix.dns.data.DnsProtocol.DoH) {
            DnsProtocol.DOH
        } else {
            DnsProtocol.DNS
        }

        // Use an upstream of another provider than the primary one
        val secondaryUpstreamHost = if (server.primaryAddress.startsWith("https://cloudflare-dns.com/dns-query")) {
            "8.8.8.8"
        } else {
            "1.1.1.1"
        }

        // Arguments are positional; their order must match the DnsxConfigParameters constructor.
        // The upstream port and the bootstrap host are settings (system properties) that runs and
        // tests point at this machine.
        return DnsxConfigParameters(
            "127.0.0.1",
            7878,
            server.primaryAddress,
            Integer.getInteger("dnsx.upstream.port", 53),
            server.secondaryAddress,
            System.getProperty("dnsx.bootstrap", secondaryUpstreamHost),
            53,
            dnsMode
        )
    }

    private fun getDnsxApis(): DnsxApis {
        return dnsxApis.value
    }

    /**
     * The thread starts before the descriptor is stored, and the dnsx listener is registered
     * before dnsx starts, so start-up callbacks can reach this service.
     */
    private fun openConnection(tunnel: ParcelFileDescriptor, parameters: DnsxConfigParameters) {
        Logger.verbose("openConnection params: %s", parameters.toString())

        val connection = TunnelThread(tunnel.fileDescriptor, this)
        this.connection = connection
        connection.attach(this)
        this.connection?.start()

        // Storing the descriptor is what makes vpnStatus report RUNNING and lets closeConnection
        // close it later.
        this.tunnel = tunnel

        getDnsxApis().registerDnsxListener(this)
        getDnsxApis().start(parameters)
    }

    /**
     * Closes the thread before interrupting it, then closes the descriptor. dnsx is left running,
     * so only stopProxy also ends the proxy.
     */
    private fun closeConnection() {
        Logger.info("Closing VPN connection")
        connection?.close()
        connection?.interrupt()
        tunnel?.close()
        tunnel = null
    }

    /**
     * Closes the tunnel first, then detaches this service as listener before stopping dnsx.
     */
    private fun stopProxy() {
        Logger.warn("stopProxy")
        closeConnection()
        getDnsxApis().unregisterDnsxListener()
        getDnsxApis().stop()
    }

    /** The state a screen shows when it binds. */
    val vpnStatus: VpnStateResult
        get() = if (tunnel != null) VpnStateResult(VpnState.RUNNING, VpnStopReason.NONE)
        else VpnStateResult(VpnState.STOPPED, VpnStopReason.NOT_STARTED)

    /** Starts the VPN with the current DNS server. */
    suspend fun startVpn(): Result<VpnStateResult> {
        // Must be called from a coroutine. With no selected server it fails with DnsServerNotSet
        // and never builds a tunnel.
        val server = getKoin().get<DnsDataSource>().getCurrentDnsServer()
            ?: return Result.failure(DnsServerNotSet("No DNS server selected"))
        return startVpn(server)
    }

    fun startVpn(server: DnsEntity): Result<VpnStateResult> {
        Logger.verbose("Start VPN with: $server")
        val tunnelBuilder = VpnTunnelBuilder(null, server)

        // prepare returns an Intent while the user has not granted VPN consent; the listener is
        // not told of this failure.
        if (prepare(this) != null) {
            Logger.debug("Cannot prepare VPN")
            return Result.failure(VpnNotPreparedException("Permissions are not granted"))
        }

        // VpnTunnelBuilder fills in a fresh VpnService.Builder from the server.
        val builder: Builder = tunnelBuilder.configure(Builder())

        // establish returns null when the app is not prepared, which falls through to the failure
        // at the end.
        val tunnel = builder.establish()

        if (tunnel != null) {
            Logger.debug("Established VPN tunnel")
            // The listener hears RUNNING before openConnection starts the thread and dnsx.
            listener?.onStateRunning(VpnStateResult(VpnState.RUNNING, VpnStopReason.NONE))
            openConnection(tunnel, createConfigParameters(server))
            // Left running: a boot restarts it (DnsBroadcastReciever).
            getKoin().get<SharedPreferences>().setRestartFlag(true)
            return Result.success(VpnStateResult(VpnState.RUNNING, VpnStopReason.NONE))

        }

        // Reached only when establish returned null.
        Logger.debug("Failed to enable VPN")
        return Result.failure(IllegalStateException("Cannot establish VPN connection,\napp still not prepared or permission is revoked"))
    }

    /**
     * Returns success carrying the caller's reason whenever the teardown steps do not throw.
     */
    fun stopVpn(stopReason: VpnStopReason): Result<VpnStateResult> {
        Logger.debug("stop vpn reason: ${stopReason.name}")
        stopProxy()
        // Cleared here so that a boot does not restart a VPN the user stopped.
        getKoin().get<SharedPreferences>().setRestartFlag(false)
        // Ends the foreground state a boot restart (onStartCommand) began.
        stopForeground(STOP_FOREGROUND_REMOVE)
        return Result.success(VpnStateResult(VpnState.STOPPED, stopReason))
    }

    /**
     * Replaces any earlier listener, including the TunnelHelper set in onCreate.
     */
    fun setListener(listener: VpnStateListener) {
        this.listener = listener
    }

    fun clearListener() {
        listener = null
    }

    /**
     * Started by startServiceCompat (the boot restart) as a foreground service: restarts the VPN
     * with the current DNS server.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The channel must exist before startForeground can post on it; creating it again with the
        // same id is allowed.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.dns_changer), NotificationManager.IMPORTANCE_LOW)
        )
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.dns_status_on))
            .build())
        // startVpn suspends, so it runs in a new Main-thread coroutine and its Result is not read.
        CoroutineScope(Dispatchers.Main).launch { startVpn() }
        // If the system kills the service, it is not recreated until started again.
        return START_NOT_STICKY
    }

    /**
     * Each new instance starts with TunnelHelper as its listener.
     */
    override fun onCreate() {
        super.onCreate()
        // State changes reach the screens through TunnelHelper.
        setListener(getKoin().get<TunnelHelper>())
    }

    /**
     * Every bind gets the same binder.
     */
    override fun onBind(intent: Intent?): IBinder {
        Logger.debug("onBind")
        return binder
    }

    /**
     * Unbinding ends the proxy and tunnel but, unlike stopVpn, leaves the restart flag set.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        Logger.debug("onUnbind")
        stopProxy()
        return super.onUnbind(intent)
    }

    /**
     * Drops the listener so nothing is reported after destruction; no teardown of tunnel or proxy
     * happens here.
     */
    override fun onDestroy() {
        Logger.debug("onDestroy")
        listener = null
        super.onDestroy()
    }

    /**
     * The system has taken VPN consent away; REVOKE is reported before the teardown, and the
     * restart flag stays as it was.
     */
    override fun onRevoke() {
        Logger.debug("onRevoke")
        listener?.onStateRevoked(VpnStateResult(VpnState.STOPPED, VpnStopReason.REVOKE))
        stopProxy()
    }


    /**
     * Only the tunnel side is closed, so dnsx keeps running and stays registered when TUN_ERROR is
     * reported.
     */
    override fun onTunnelInterrupted() {
        Logger.info("onTunnelInterrupted")
        closeConnection()
        listener?.onStateInterrupted(VpnStateResult(VpnState.STOPPED, VpnStopReason.TUN_ERROR))
    }

    override fun onStarting() {
        Logger.debug("DNSX starting")
    }

    override fun onStarted() {
        Logger.debug("DNSX started")
    }

    /**
     * The tunnel is closed for every reason. Only a reason other than NONE reaches the listener,
     * as DNSX_ERROR together with the raw dnsx reason.
     */
    override fun onStopped(state: DnsxState, reason: DnsxStopReason) {
        Logger.debug("DNSX onStopped state %s reason %s", state, reason)

        closeConnection()

        if (reason != DnsxStopReason.NONE) {
            listener?.onStoppedWithReason(VpnStateResult(VpnState.STOPPED, VpnStopReason.DNSX_ERROR), reason)
        }
    }

    /**
     * Ids for the foreground notification and its channel in onStartCommand.
     */
    private companion object {
        const val NOTIFICATION_ID = 126
        const val NOTIFICATION_CHANNEL = "dns_vpn"
    }
}
