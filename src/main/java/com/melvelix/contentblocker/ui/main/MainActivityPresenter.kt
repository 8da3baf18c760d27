/*
 * Backs the main screen: it fills the view with browser-button labels, filter counts and the
 * current DNS server, and turns user actions into VPN start and stop calls. `takeView` stores the
 * view, registers for filter updates, creates a fresh `Job` and then runs the setup steps in order
 * on the main thread. VPN state reaches the view in two ways: once when the service binds, and
 * afterwards through the listener registered with the tunnel helper. Start and stop requests only
 * act once `vpnService` has been bound. `detachView` reverses every registration and cancels the
 * job.
 */
package com.melvelix.contentblocker.ui.main

import analytics.FirebaseReporter
import app.melvelix.dns.data.DnsDataSource
import app.melvelix.dns.data.DnsProtocol
import app.melvelix.dns.tun.LocalVpnService
import app.melvelix.dns.tun.ServiceConnector
import app.melvelix.dns.tun.TunnelHelper
import app.melvelix.dns.tun.VpnState
import app.melvelix.dns.tun.VpnStateResult
import app.melvelix.dns.tun.VpnStatusListener
import app.melvelix.dns.tun.VpnStopReason
import com.pelvitec.melvelix.fsb.R
import repository.FilterListener
import repository.FilterRepositoryApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import logging.Logger
import preferences.DnsPreferences

class MainActivityPresenter(
    private val filtersRepository: FilterRepositoryApi,
    private val sharedPreferenceHelper: DnsPreferences,
    private val firebaseReporter: FirebaseReporter,
    private val dnsDataSource: DnsDataSource,
    private val serviceConnector: ServiceConnector,
    private val vpnStatusHelper: TunnelHelper
) : MainContract, FilterListener, CoroutineScope {

  /**
   * Set in `takeView`. Reading `coroutineContext`, and so calling `launch`, before the first
   * `takeView` throws `UninitializedPropertyAccessException`.
   */
  private lateinit var job: Job

  /**
   * Every coroutine runs on the main dispatcher under the current job, so `job.cancel()` in
   * `detachView` stops all pending work. A new `Job` on each `takeView` lets the presenter attach
   * again after a detach.
   */
  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Main

  private val vpnStatusListener = object : VpnStatusListener {
    override fun onStatusChanged(status: VpnStateResult) {
      Logger.trace("updateVpnStatus status: ${status.state} pause reason: ${status.pauseReason}")
      updateVpnStatus(status)
    }
  }

  var view: MainView? = null
    private set

  /**
   * The two transitional states both report paused. `STOPPING` still counts as on (true, paused),
   * while `STARTING` still counts as off (false, paused).
   */
  fun updateVpnStatus(status: VpnStateResult) {
    when (status.state) {
      VpnState.RUNNING -> view?.updateState(true, isPaused = false)
      VpnState.STOPPING -> view?.updateState(true, isPaused = true)
      VpnState.STOPPED -> view?.updateState(false, isPaused = false)
      VpnState.STARTING -> view?.updateState(false, isPaused = true)
    }
  }

  private var vpnService: LocalVpnService? = null

  override fun takeView(view: MainView) {
    this.view = view
    this.view?.showCard()
    filtersRepository.addListener(this)
    // Must be created before the `launch` below, which reads `coroutineContext`.
    job = Job()

    // These steps run one after another on the main thread. `loadDnsChanger` and `loadFilters`
    // return at once because each starts its own coroutine.
    launch {
      updateSamsungButton()
      updateYandexButton()
      loadFilters()
      loadDnsChanger()
    }
  }

  fun loadDnsChanger() {
    vpnStatusHelper.addListener(vpnStatusListener)
    Logger.trace("loadDnsChanger")
    launch {
      // Suspends until the view reports the bound service. If the view is null or the bind yields
      // null, `vpnService` stays unset, but the DNS info below is still loaded.
      view?.awaitService(serviceConnector)?.let {
        Logger.trace("on service bound in UI")
        vpnService = it
        val status = it.vpnStatus
        Logger.trace(
          """VPN status on bind: ${status.state}
                    | pause reason: ${status.pauseReason}""".trimMargin()
        )
        updateVpnStatus(status)
      }
      determineDnsConfiguration()
    }
  }

  /**
   * Captures the view once, so the same instance is used after the suspension. `hideCard` ends the
   * loading card that `takeView` showed.
   */
  private fun determineDnsConfiguration() {
    val view = view ?: return
    launch {
      val dns = dnsDataSource.getCurrentDnsServer()
      view.showDnsInfo(
        dns?.title,
        dns?.primaryAddress,
        dns?.secondaryAddress,
        dns?.protocol?.let { DnsProtocol.fromProtocol(it) },
        dns?.features
      )
      view.hideCard()
    }
  }

  private fun loadFilters() {
    // Repository and preference reads run off the main thread. A null filter list counts as 0
    // filters, and only the final hand-off to `LoadFiltersCoroutine` returns to `Main`.
    launch(Dispatchers.Default) {
      Logger.trace("loadFilters")
      val filters = filtersRepository.getFilters()
      val filterTotal = filters?.size ?: 0
      val activeFilters = filtersRepository.countFilters()
      val lastUpdate = sharedPreferenceHelper.lastUpdate
      withContext(Dispatchers.Main) {
        LoadFiltersCoroutine(filterTotal, activeFilters, lastUpdate, this@MainActivityPresenter)()
      }
    }
  }

  private fun updateSamsungButton() {
    val view = view ?: return
    // An installed package sets the button label to configure; otherwise it is labelled install.
    val isSamsungAppInstalled = view.isPackageInstalled("com.sec.android.app.sbrowser")
    Logger.info("Samsung app installed: $isSamsungAppInstalled")
    if (isSamsungAppInstalled) {
      view.setFirstButtonText(R.string.configure_button)
    } else {
      view.setFirstButtonText(R.string.install_button)
    }
  }

  private fun updateYandexButton() {
    val view = view ?: return
    val isYandexInstalled = view.isPackageInstalled("com.yandex.browser")
    Logger.info("Yandex app installed: $isYandexInstalled")
    if (isYandexInstalled) {
      view.setSecondButtonText(R.string.configure_button)
    } else {
      view.setSecondButtonText(R.string.install_button)
    }
  }

  override fun detachView() {
    // Unbinds before the view reference is cleared, because the connector needs the activity to
    // unbind.
    serviceConnector.unbind(this.view as MainActivity)
    this.view = null
    job.cancel()
    filtersRepository.removeListener(this)
    vpnStatusHelper.removeListener(vpnStatusListener)
  }

  /**
   * Called by the repository whenever filters change; it reloads the counts shown on the card.
   */
  override fun onFiltersUpdated() {
    Logger.trace("onFiltersUpdated")
    loadFilters()
  }

  override fun onFeedbackSelected(index: Int) {
    view?.openFeedbackUrl(index)
  }

  override fun onOpenFeedback() {
    view?.showFeedbackDialog()
  }

  override fun onMelveLixPromoSelected() {
    firebaseReporter.logEvent(MainActivity::class.simpleName.toString(), "onMelveLixPromoSelected")
    view?.openUrl("https://vendor.example?utm_source=acb&utm_medium=app")
  }

  override fun onOpenSettings() {
    view?.openSettings()
  }

  override fun onOpenFilters() {
    view?.openFilters()
  }

  override fun onDnsChangerToggled(checked: Boolean) {
    Logger.trace("onDNSChangerToggled")
    firebaseReporter.logEvent(
      MainActivity::class.java.simpleName,
      "onDNSChangerEnabled:$checked"
    )
    // When enabling, a missing DNS server shows a dialog and stops here. On first use, while the
    // changer flag is still false, the privacy dialog is shown instead of starting the VPN.
    if (checked) {
      launch {
        val selectedDns = dnsDataSource.getCurrentDnsServer()
        if (selectedDns == null) {
          view?.showNoDnsDialog()
          return@launch
        }
        if (!sharedPreferenceHelper.isDnsChangerEnabled) {
          view?.showDataPrivacyDialog()
        } else {
          startVpn()
        }
      }
    } else {
      launch {
        // Stops with a user-pause reason. If the service is not bound yet, `result` is null and
        // nothing happens.
        val result = vpnService?.stopVpn(VpnStopReason.USER_PAUSE)
        if (result != null && result.isFailure) {
          Logger.error(result.exceptionOrNull(), "Could not pause vpn")
        }
      }
    }
  }

  override fun onVpnPermissionRejected() {
    Logger.trace("onVpnPermissionRejected")
    firebaseReporter.logEvent(MainActivity::class.java.simpleName, "reject_vpn_permission")
  }

  override fun onVpnPermissionAccepted() {
    firebaseReporter.logEvent(MainActivity::class.java.simpleName, "accept_vpn_permission")
    Logger.trace("onVpnPermissionAccepted")
    startVpn()
  }

  /**
   * Saves the enabled flag, so later toggles skip the privacy dialog. The VPN itself starts only
   * if the service is already bound.
   */
  override fun startVpn() {
    if (!sharedPreferenceHelper.isDnsChangerEnabled) {
      sharedPreferenceHelper.isDnsChangerEnabled = true
    }
    launch {
      vpnService?.let {
        val result = it.startVpn()
        if (result.isFailure) {
          Logger.error(result.exceptionOrNull(), "Could not start vpn")
        }
      }
    }
  }

  override fun onOpenDnsChanger() {
    firebaseReporter.logEvent(MainActivity::class.java.simpleName, "openDnsChanger")
    view?.openDnsChanger()
  }

  override fun onOpenAppSettings(app: String) {
    // Counts as not installed when the view is null, which sends the user to the store branch.
    val isInstalled = view?.isPackageInstalled(app) == true
    if (isInstalled) {
      firebaseReporter.logEvent(
        MainActivity::class.simpleName.toString(),
        "openBrowserSettings:$app"
      )
      // Any installed package containing "com.yandex" opens the Yandex chooser. Every other
      // installed package opens the Samsung chooser.
      if (app.contains("com.yandex")) {
        view?.openBrowserChooser("com.yandex.browser")
      } else {
        view?.openBrowserChooser("com.sec.android.app.sbrowser")
      }
    } else {
      firebaseReporter.logEvent(MainActivity::class.simpleName.toString(), "openPlayStore:$app")
      view?.openApp(app)
    }
  }
}
