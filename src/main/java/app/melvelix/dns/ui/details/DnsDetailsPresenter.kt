/*
 * Drives a DNS server details screen. bindServer stores the entity. takeView attaches the view,
 * starts a fresh Job and renders settings and features on the main dispatcher. dropView detaches
 * the view and cancels that Job. bindServer must run before takeView or any action because
 * dnsServer is lateinit, and getEntity is the only member that checks this.
 */
package app.melvelix.dns.ui.details

import app.melvelix.dns.data.DnsProtocol
import app.melvelix.dns.data.local.DnsEntity
import app.melvelix.dns.data.toDnsFeatures
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import analytics.FirebaseReporter
import app.melvelix.dns.data.DnsDataSource
import kotlin.coroutines.CoroutineContext

class DnsDetailsPresenter(
    private val firebaseReporter: FirebaseReporter,
    private val dnsDataSource: DnsDataSource
) : DnsDetailsContract, CoroutineScope {

    private var view: DnsDetailsView? = null
    private lateinit var job: Job

    /**
     * Every launch in this class runs on the main thread as a child of the current Job, so
     * cancelling it in dropView cancels them all.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    lateinit var dnsServer: DnsEntity

    override fun bindServer(dnsEntity: DnsEntity) {
        dnsServer = dnsEntity
    }

    override fun takeView(view: DnsDetailsView) {
        this.view = view
        // A new Job is made on each attach because a cancelled Job starts no new coroutines;
        // without this, takeView after dropView would render nothing.
        job = Job()

        launch {
            renderSettings()
            renderFeatures()
        }
    }

    override fun dropView() {
        view = null
        job.cancel()
    }

    private fun renderSettings() {
        val protocol = DnsProtocol.fromProtocol(dnsServer.protocol)

        view?.showDnsInfo(
            DnsDetailsModel(
                dnsServer.title,
                dnsServer.description ?: 0,
                DnsProtocol.fromProtocol(dnsServer.protocol)
            )
        )

        // DoH servers show one upstream address taken from primaryAddress, and every other
        // protocol shows primary and secondary.
        if (protocol == DnsProtocol.DoH) {
            view?.showUpstreamServer(dnsServer.primaryAddress)
        } else {
            view?.showPrimaryAndSecondary(
                dnsServer.primaryAddress,
                dnsServer.secondaryAddress
            )
        }
    }

    private fun renderFeatures() {
        val features = dnsServer.features.toDnsFeatures()

        // An empty feature set leaves the features section untouched.
        if (!features.isEmpty()) {
            view?.showFeatures(features)
        }
    }

    override fun openWebDescription() {
        dnsServer.link?.let {
            firebaseReporter.logEvent(
                DnsDetailsActivity::class.java.simpleName,
                "openWebDescription:" + dnsServer.title
            )
            view?.openWebPage(it, dnsServer.title)
        }
    }

    override fun getDescriptionUrl() = dnsServer.link

    /**
     * Returns null before bindServer instead of throwing.
     */
    override fun getEntity(): DnsEntity? = if (::dnsServer.isInitialized) dnsServer else null

    override fun onDeleteClicked() {
        launch {
            dnsDataSource.deleteDnsServer(dnsServer)
            // Runs only after the delete returns; after dropView, view is null and finish is
            // skipped.
            view?.finish()
        }
    }
}
