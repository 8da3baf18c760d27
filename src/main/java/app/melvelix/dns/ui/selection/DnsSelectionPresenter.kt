/*
 * Presents DNS servers split into public and user-added lists, and handles the view's add, edit,
 * delete and enable actions. Coroutines run on the Main dispatcher under a Job that takeView
 * creates and detachView cancels, so takeView must run before any other method that launches,
 * since job is lateinit. Repository writes run inside NonCancellable, so they finish even if the
 * view detaches midway. Every view call goes through the nullable field, so results that arrive
 * after detachView are dropped.
 */
package app.melvelix.dns.ui.selection

import analytics.FirebaseReporter
import app.melvelix.dns.data.DnsDataSource
import app.melvelix.dns.data.DnsProtocol
import app.melvelix.dns.data.local.DnsEntity
import app.melvelix.dns.data.local.isValidIpAddress
import app.melvelix.dns.data.local.isValidUrl
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

class DnsSelectionPresenter(
    private val dnsRepository: DnsDataSource,
    private val firebaseReporter: FirebaseReporter
) : DnsSelectionContract, CoroutineScope {

    var view: DnsSelectionView? = null
        private set

    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun takeView(view: DnsSelectionView) {
        this.view = view
        job = Job()
        // This launch uses the non-null parameter for the loading state, while loadDnsServers
        // reads the field, which detachView may have cleared by then.
        launch {
            view.showCustomLoading()
            loadDnsServers()
        }
    }

    private suspend fun loadDnsServers() {
        val dnsList = dnsRepository.getAllDnsServers()

        // One repository read feeds both sections, split by isUserAdded, so each server appears in
        // exactly one list.
        view?.showPublicServers(dnsList.filter { !it.isUserAdded })
        view?.showCustomServers(dnsList.filter { it.isUserAdded })
        view?.showPublicContent()
    }

    override fun detachView() {
        view = null
        job.cancel()
    }

    override fun onDnsClicked(dnsServer: DnsEntity) {
        view?.showEditServerDialog(dnsServer)
    }

    override fun onAddDnsPressed() {
        view?.showAddServerDialog()
    }

    override fun onDnsDetailsOpened(dnsServer: DnsEntity) {
        firebaseReporter.log(
            DnsSelectionActivity::class.java.simpleName,
            "openDnsDetails:${dnsServer.title}"
        )
        view?.openServerDetails(dnsServer)
    }

    override fun onDnsModified(dnsServer: DnsServerInput, originalDns: DnsEntity) {
        launch {
            // The current list is copied into a mutable list so one entry can be swapped locally
            // before the repository write lands.
            val customServers: MutableList<DnsEntity> = dnsRepository.getDnsServers(true).orEmpty().toMutableList()

            // An invalid secondary address is cleared rather than rejected, and the caller's input
            // object is changed in place; the primary address is not checked here.
            if (dnsServer.secondaryAddress != null &&
                !isAddressValid(dnsServer.secondaryAddress, dnsServer.protocol)
            ) {
                dnsServer.secondaryAddress = null
            }

            // Identity fields come from the original and the version goes up by one (for example 3
            // becomes 4), while name, addresses and protocol come from the input.
            val newServer = DnsEntity(
                dnsServer.name,
                originalDns.dnsId,
                originalDns.description,
                originalDns.dnsGroupId,
                originalDns.version + 1,
                dnsServer.primaryAddress,
                dnsServer.secondaryAddress,
                dnsServer.protocol.protocol,
                emptyList(),
                originalDns.isEnabledStatus,
                originalDns.link,
                originalDns.isUserAdded
            ).apply {
                id = originalDns.id
            }
            // The list update and the write below are sibling coroutines, so the screen does not
            // wait for the repository.
            launch {
                if (customServers.isNotEmpty()) {
                    // indexOf matches by DnsEntity equality, so originalDns must equal the entry
                    // already in the fetched list.
                    val index = customServers.indexOf(originalDns)
                    customServers[index] = newServer
                    view?.showCustomServers(customServers)
                }
            }

            launch {
                withContext(NonCancellable) {
                    dnsRepository.updateDnsServer(newServer)
                }
            }
        }
    }

    override fun onDnsAdded(dnsServer: DnsServerInput) {
        launch {
            if (dnsServer.secondaryAddress != null &&
                !isAddressValid(dnsServer.secondaryAddress, dnsServer.protocol)
            ) {
                dnsServer.secondaryAddress = null
            }

            // A new server has no dnsId, starts at version 1, is not enabled and is marked
            // user-added.
            val newServer = DnsEntity(
                dnsServer.name,
                null,
                0,
                null,
                1,
                dnsServer.primaryAddress,
                dnsServer.secondaryAddress,
                dnsServer.protocol.protocol,
                emptyList(),
                false,
                null,
                true
            )
            launch {
                view?.showPublicLoading()

                val addDnsJob = async {
                    withContext(NonCancellable) {
                        dnsRepository.addDnsServer(newServer)
                    }
                }

                // Loading stays visible until the add completes, and the custom list is then read
                // again so it includes the stored server.
                addDnsJob.await()
                view?.hidePublicLoading()

                view?.showCustomServers(dnsRepository.getDnsServers(true).orEmpty())
            }
        }
    }

    override fun isTextValid(text: String?): Boolean {
        // Null and "" are invalid, but whitespace such as " " passes.
        return !text.isNullOrEmpty()
    }

    override fun onDnsEnabledChanged(dnsServer: DnsEntity) {
        launch {
            // Collapses the other section, whose selection the toggled server replaces.
            if (dnsServer.isUserAdded) {
                view?.collapsePublicServers()
            } else {
                view?.collapseCustomServers()
            }
            Logger.log("onDnsEnabled title: ${dnsServer.title}")
            // NonCancellable keeps the selection write running even if detachView cancels the job
            // first.
            withContext(NonCancellable) {
                dnsRepository.setCurrentDnsServer(dnsServer)
            }
        }
    }

    override fun isAddressValid(address: String?, protocol: DnsProtocol): Boolean {
        // The plain DNS protocol needs an IP address, and any other protocol needs a URL; a null
        // address is always invalid.
        return if (protocol == DnsProtocol.DNS) {
            address?.isValidIpAddress() == true
        } else {
            address?.isValidUrl() == true
        }
    }

    override fun onDeleteItemPressed(dnsServer: DnsEntity) {
        launch {
            val customServers = dnsRepository.getDnsServers(true).orEmpty().toMutableList()

            launch {
                if (customServers.isNotEmpty()) {
                    // remove drops the first entry equal to dnsServer and leaves the list
                    // unchanged if none matches.
                    customServers.remove(dnsServer)
                    view?.showCustomServers(customServers)
                }
            }

            launch {
                withContext(NonCancellable) {
                    dnsRepository.deleteDnsServer(dnsServer)
                }
            }
        }
    }
}
