/*
 * Connects the DNS changer screen to a local VPN service and keeps the screen's switch in step
 * with the VPN's real state. attach stores the view, creates the job and calls loadDnsChanger,
 * which registers a status listener, waits for the bound service, mirrors its current status and
 * then shows the selected DNS title. Toggle and permission events start or stop the VPN through
 * the stored service, and status callbacks turn each VPN state into busy and enabled flags on the
 * view. detach unbinds, drops the view, removes the listener and cancels the job, which ends all
 * pending coroutines.
 */
package app.melvelix.dns.ui

import analytics.FirebaseReporter
import app.melvelix.dns.DnsFeatureStrings
import app.melvelix.dns.data.DnsDataSource
import app.melvelix.dns.tun.LocalVpnService
import app.melvelix.dns.tun.ServiceConnector
import app.melvelix.dns.tun.TunnelHelper
import app.melvelix.dns.tun.VpnState
import app.melvelix.dns.tun.VpnStateResult
import app.melvelix.dns.tun.VpnStatusListener
import app.melvelix.dns.tun.VpnStopReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import preferences.DnsPreferences
import timber.log.Timber

class DnsChangerPresenter(
    private val sharedPreferenceHelper: DnsPreferences,
    private val dnsDataSource: DnsDataSource,
    private val serviceConnector: ServiceConnector,
    private val vpnStatusHelper: TunnelHelper,

    private val firebaseReporter: FirebaseReporter
) : DnsChangerContract, CoroutineScope {

    /**
     * Created in attach and read by coroutineContext, so any launch before attach throws because
     * the lateinit field is unset.
     */
    private lateinit var job: Job

    private var view: DnsChangerView? = null
    /**
     * Stays null until loadDnsChanger gets a service, and until then start and stop requests are
     * skipped without any message.
     */
    private var vpnService: LocalVpnService? = null

    /**
     * Held in a field so that detach can remove the same instance that loadDnsChanger added.
     */
    private val vpnStatusListener: VpnStatusListener = object : VpnStatusListener {
        override fun onStatusChanged(status: VpnStateResult) {
            onVpnStatusChanged(status)
        }
    }

    fun currentView(): DnsChangerView? {
        return view
    }

    private fun determineDnsConfiguration() {
        launch {
            // Starts from the default title in the view's resources and switches to the saved
            // server's title only when a current server exists.
            var title = currentView()!!.getString(DnsFeatureStrings.DEFAULT_TITLE_RES)
            val dnsEntity = dnsDataSource.getCurrentDnsServer()
            if (dnsEntity != null) {
                title = dnsEntity.title
            }
            currentView()?.showTitle(title)
            // Hides the card that attach showed, once the title is known.
            currentView()?.hideCard()
        }
    }

    /**
     * Coroutines run on the main thread, and cancelling the job in detach cancels every coroutine
     * launched here.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun attach(
        view: DnsChangerView,
    ) {
        this.view = view
        this.view!!.showCard()

        job = Job()

        loadDnsChanger()
    }

    override fun detach() {
        // The view must be a DnsChangerActivity, or this cast throws.
        serviceConnector.unbind(view as DnsChangerActivity)
        view = null

        vpnStatusHelper.removeListener(vpnStatusListener)

        job.cancel()
    }

    override fun onAcceptVpnPermission() {
        firebaseReporter.logEvent(DnsChangerActivity::class.java.simpleName, "accept_vpn_permission")

        // proceed to start vpn
        startVpn()
    }

    override fun onRejectVpnPermission() {
        firebaseReporter.logEvent(DnsChangerActivity::class.java.simpleName, "reject_vpn_permission")
    }

    override fun onDnsChangerToggled(enabled: Boolean) {
        Timber.d("onDNSChangerToggled")

        firebaseReporter.logEvent(DnsChangerActivity::class.java.simpleName, "onDNSChangerEnabled:$enabled")
        // With no saved server the disable dialog is shown. With a server that has not been
        // confirmed yet, the enable dialog asks first. Otherwise the VPN starts at once.
        if (enabled) {
            launch {
                val dnsEntity = dnsDataSource.getCurrentDnsServer()
                if (dnsEntity == null) {
                    currentView()?.showDisableDialog()
                } else {
                    // if it has not been confirmed, let's do so.

                    if (!sharedPreferenceHelper.isDnsChangerEnabled) {
                        currentView()?.showEnableDialog()
                    } else {
                        startVpn()
                    }
                }
            }
        } else {
            launch {
                val result = vpnService?.stopVpn(VpnStopReason.USER_PAUSE)
                if (result != null && result.isFailure) {
                    Timber.e(result.exceptionOrNull(), "Could not pause vpn")
                }
            }
        }
    }

    override fun openDnsSelection() {
        firebaseReporter.logEvent(DnsChangerActivity::class.java.simpleName, "openDnsSelection")
        currentView()?.openDnsSelection()
    }

    override fun startVpn() {
        // Saving the flag here means later toggles skip the enable dialog.
        if (!sharedPreferenceHelper.isDnsChangerEnabled) {
            sharedPreferenceHelper.isDnsChangerEnabled = true
        }

        launch {
            val result = vpnService?.startVpn()
            if (result != null && result.isFailure) {
                Timber.e(result.exceptionOrNull(), "Could not start vpn")
            }
        }
    }

    fun loadDnsChanger() {
        vpnStatusHelper.addListener(vpnStatusListener)

        // just set the view status to the real vpn status
        launch {
            val view = this@DnsChangerPresenter.currentView()
            // With no view there is no way to reach the service, so only the title step runs.
            if (view == null) {
                determineDnsConfiguration()
                return@launch
            }

            // awaitService suspends until a service is available. A null result leaves vpnService
            // unset and the switch in its current state.
            val vpnService = view.awaitService(serviceConnector)
            if (vpnService != null) {
                this@DnsChangerPresenter.vpnService = vpnService
                onVpnStatusChanged(vpnService.vpnStatus)
            }

            determineDnsConfiguration()
        }
    }

    fun onVpnStatusChanged(status: VpnStateResult) {
        // The enabled flag is true only while the VPN is running or stopping, and busy marks the
        // two transitional states. Any other state leaves the view unchanged.
        when (status.state) {
            VpnState.RUNNING -> {
                currentView()?.applyState(isBusy = false, enabled = true)
            }
            VpnState.STOPPING -> {
                currentView()?.applyState(isBusy = true, enabled = true)
            }
            VpnState.STOPPED -> {
                currentView()?.applyState(isBusy = false, enabled = false)
            }
            VpnState.STARTING -> {
                currentView()?.applyState(isBusy = true, enabled = false)
            }
            else -> {

            }
        }
    }
}
