/*
 * Pairs the server details screen's presenter with its view. The presenter is bound to one
 * DnsEntity, takes and drops the view, and pushes the server's info, addresses, upstream and
 * features to it. DnsDetailsModel carries the title, description resource and protocol.
 */
package app.melvelix.dns.ui.details

import app.melvelix.dns.data.DnsFeature
import app.melvelix.dns.data.DnsProtocol
import app.melvelix.dns.data.local.DnsEntity

interface DnsDetailsContract {
    fun bindServer(dnsEntity: DnsEntity)
    fun takeView(view: DnsDetailsView)
    fun dropView()
    fun openWebDescription()
    fun getDescriptionUrl(): String?
    fun getEntity(): DnsEntity?
    fun onDeleteClicked()
}

interface DnsDetailsView {
    fun showDnsInfo(dnsInfo: DnsDetailsModel)
    fun showPrimaryAndSecondary(primary: String, secondary: String?)
    fun showUpstreamServer(upstream: String)
    fun showFeatures(features: List<DnsFeature>)
    fun openWebPage(url: String, title: String)
    fun finish()
}

data class DnsDetailsModel(val title: String, val descriptionRes: Int, val protocol: DnsProtocol)
