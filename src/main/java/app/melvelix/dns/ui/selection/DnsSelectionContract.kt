/*
 * Pairs the server selection screen's presenter with its view. The presenter handles taps,
 * additions, edits, deletions and selection changes, and it validates the dialog's name and
 * address. The view shows the public and custom lists with their loading states and opens the
 * details screen or the server dialog. DnsServerInput carries the dialog's fields to the
 * presenter.
 */
package app.melvelix.dns.ui.selection

import app.melvelix.dns.data.DnsProtocol
import app.melvelix.dns.data.local.DnsEntity

interface DnsSelectionContract {
    fun takeView(view: DnsSelectionView)
    fun detachView()
    fun onDnsClicked(dnsServer: DnsEntity)
    fun onAddDnsPressed()
    fun onDnsDetailsOpened(dnsServer: DnsEntity)
    fun onDnsModified(dnsServer: DnsServerInput, originalDns: DnsEntity)
    fun onDnsAdded(dnsServer: DnsServerInput)
    fun isTextValid(text: String?): Boolean
    fun onDnsEnabledChanged(dnsServer: DnsEntity)
    fun isAddressValid(address: String?, protocol: DnsProtocol): Boolean
    fun onDeleteItemPressed(dnsServer: DnsEntity)
}

interface DnsSelectionView {
    fun showPublicLoading()
    fun hidePublicLoading()
    fun showPublicContent()
    fun showCustomLoading()
    fun showPublicServers(dnsServers: List<DnsEntity>)
    fun showCustomServers(dnsServers: List<DnsEntity>)
    fun collapsePublicServers()
    fun collapseCustomServers()
    fun openServerDetails(dnsServer: DnsEntity)
    fun showAddServerDialog()
    fun showEditServerDialog(dnsServer: DnsEntity)
}

/** What the server dialog collects. */
data class DnsServerInput(
    val name: String,
    val primaryAddress: String,
    var secondaryAddress: String?,
    val protocol: DnsProtocol
)
