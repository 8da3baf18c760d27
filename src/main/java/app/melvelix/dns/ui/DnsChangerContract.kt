/*
 * Pairs the DNS changer screen's presenter with its view. The presenter receives the view in
 * attach and gives it up in detach. It reacts to the toggle and the VPN permission result, and
 * asks the view to show state and dialogs or to wait for the bound service.
 */
package app.melvelix.dns.ui

import app.melvelix.dns.tun.LocalVpnService
import app.melvelix.dns.tun.ServiceConnector

interface DnsChangerContract {
    fun attach(view: DnsChangerView)
    fun detach()
    fun onAcceptVpnPermission()
    fun onRejectVpnPermission()
    fun onDnsChangerToggled(enabled: Boolean)
    fun openDnsSelection()
    fun startVpn()
}

interface DnsChangerView {
    fun getString(resId: Int): String
    fun showTitle(title: String)
    fun openDnsSelection()
    fun applyState(enabled: Boolean, isBusy: Boolean)
    fun showCard()
    fun hideCard()
    suspend fun awaitService(serviceConnector: ServiceConnector): LocalVpnService?
    fun showEnableDialog()
    fun showDisableDialog()
}
