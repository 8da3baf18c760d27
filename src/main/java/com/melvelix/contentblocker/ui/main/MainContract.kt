/*
 * The presenter is bound with takeView and released with detachView; in between it drives the
 * screen through MainView, covering feedback, settings, filters, the DNS changer, the VPN
 * permission and the card and stats display.
 */
package com.melvelix.contentblocker.ui.main

import app.melvelix.dns.data.DnsProtocol
import app.melvelix.dns.tun.LocalVpnService
import app.melvelix.dns.tun.ServiceConnector

/** The main screen's presenter, as MainActivity calls it. */
interface MainContract {
    fun takeView(view: MainView)
    fun detachView()
    fun onFeedbackSelected(index: Int)
    fun onOpenFeedback()
    fun onMelveLixPromoSelected()
    fun onOpenSettings()
    fun onOpenFilters()
    fun onDnsChangerToggled(checked: Boolean)
    fun onVpnPermissionRejected()
    fun onVpnPermissionAccepted()
    fun startVpn()
    fun onOpenDnsChanger()
    fun onOpenAppSettings(app: String)
}

/** What the presenter asks of the main screen. */
interface MainView {
    fun openDnsChanger()
    fun openSettings()
    fun openApp(packageName: String)
    fun openFilters()
    fun isPackageInstalled(packageName: String): Boolean
    fun showFeedbackDialog()
    fun openFeedbackUrl(urlIndex: Int)
    fun openBrowserChooser(packageName: String)
    fun setFirstButtonText(res: Int)
    fun setSecondButtonText(res: Int)
    fun showStats(filterCount: Int, enabledCount: Int, lastUpdate: Long)
    fun hideCard()
    fun showCard()
    fun updateState(isChecked: Boolean, isPaused: Boolean)
    /**
     * Suspends, so the presenter can call it only from a coroutine; it yields the LocalVpnService
     * for the given ServiceConnector.
     */
    suspend fun awaitService(serviceConnector: ServiceConnector): LocalVpnService
    fun showDataPrivacyDialog()
    fun showNoDnsDialog()
    fun showDnsInfo(server: String?, ip: String?, dnsUrl: String?, type: DnsProtocol?, features: List<String>?)
    fun openUrl(url: String)
}
