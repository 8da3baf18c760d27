/*
 * Serves DNS server entries from a local data source, running each read and write on the IO
 * dispatcher. The full list is sorted so the "melvelix_dns" entry comes first. Add, update, delete
 * and set-current each report an analytics event, and some of them send a local DNS_UPDATED
 * broadcast. updateDefaultServers reconciles the stored non-user-created servers with a supplied
 * list by dnsId: entries with a changed version are updated, missing ones are deleted, and unseen
 * ones are added. getCurrentDnsServer falls back to the "melvelix_dns" entry, storing it as
 * current, when none is set.
 */
package app.melvelix.dns.data

import app.analytics.AnalyticsEvent as FirebaseEvent
import analytics.FirebaseReporter
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.melvelix.dns.data.local.DnsAddressValidator
import app.melvelix.dns.data.local.DnsEntity
import app.melvelix.dns.data.local.DnsLocalDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

class DnsRepository(
    private val dnsLocalSource: DnsLocalDataSource,
    private val context: Context,
    private val firebaseReporter: FirebaseReporter
) : DnsDataSource {
    override suspend fun getDnsServers(isUserCreated: Boolean): List<DnsEntity> {
        return withContext(Dispatchers.IO) {
            dnsLocalSource.getDnsServers(isUserCreated)
        }
    }

    override suspend fun getAllDnsServers(): List<DnsEntity> {
        return withContext(Dispatchers.IO) {
            // The comparator puts the "melvelix_dns" entry ahead of the others and orders the rest
            // by title, so groups "x", "melvelix_dns", "y" with titles "B", "D", "A" come out as
            // D, A, B.
            dnsLocalSource.getAllDnsServers().sortedWith { dns1, dns2 -> compareDnsServers(dns1, dns2) }
        }
    }

    override suspend fun getCurrentDnsServer(): DnsEntity? {
        return withContext(Dispatchers.IO) {
            var dnsServerEntity = dnsLocalSource.getCurrentDnsServer()
            if (dnsServerEntity == null) {
                // With no current server stored, the "melvelix_dns" server becomes current, which
                // also sends DNS_UPDATED. The result is null only if no server with that group id
                // exists.
                val defaultDnsServer = getDnsServerByGroupId("melvelix_dns")
                defaultDnsServer?.let {
                    setCurrentDnsServer(it)
                }
                // The entry is read again after being stored as current, so the returned object
                // comes fresh from the data source rather than being the instance found above.
                dnsServerEntity = getDnsServerByGroupId("melvelix_dns")
            }
            dnsServerEntity
        }
    }

    override suspend fun deleteDnsServer(server: DnsEntity) {
        withContext(Dispatchers.IO) {
            dnsLocalSource.deleteDnsServer(server)
            logDnsEvent("dns_server_delete", server)
            // The broadcast is sent on the main dispatcher, and only when the deleted entry was
            // enabled; deleting a disabled server notifies no listener.
            withContext(Dispatchers.Main) {
                if (server.isEnabledStatus) {
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("com.pelvitec.melvelix.fsb.DNS_UPDATED"))
                }
            }
        }
    }

    override suspend fun addDnsServer(server: DnsEntity) {
        withContext(Dispatchers.IO) {
            // A secondary address that fails DnsAddressValidator is set to null on the caller's
            // object before it is stored. The primary address is not checked here.
            server.secondaryAddress?.let {
                if (!DnsAddressValidator.isValid(it)) server.secondaryAddress = null
            }
            dnsLocalSource.addDnsServer(server)
            logDnsEvent("dns_server_add", server)
        }
    }

    override suspend fun updateDnsServer(server: DnsEntity) {
        withContext(Dispatchers.IO) {
            server.secondaryAddress?.let {
                if (!DnsAddressValidator.isValid(it)) server.secondaryAddress = null
            }
            dnsLocalSource.updateDnsServer(server)
            logDnsEvent("dns_server_update", server)
            // Like delete, this broadcasts only for an enabled entry, so listeners hear about
            // edits to a disabled server only when it is later enabled or made current.
            withContext(Dispatchers.Main) {
                if (server.isEnabledStatus) {
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("com.pelvitec.melvelix.fsb.DNS_UPDATED"))
                }
            }
        }
    }

    override suspend fun setCurrentDnsServer(server: DnsEntity) {
        withContext(Dispatchers.IO) {
            Logger.info("setCurrentDnsServer title: ${server.title}")
            dnsLocalSource.setCurrentDnsServer(server)
            logDnsEvent("dns_current_server", server)
            // Unlike add, update and delete, this broadcast is sent every time and from the IO
            // dispatcher.
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("com.pelvitec.melvelix.fsb.DNS_UPDATED"))
        }
    }

    /**
     * Get DNS server by DNS group id
     * @param dnsGroupId DNS group id
     * @return DNS server entity
     */
    suspend fun getDnsServerByGroupId(dnsGroupId: String): DnsEntity? {
        return withContext(Dispatchers.IO) {
            dnsLocalSource.getDnsServerByGroupId(dnsGroupId)
        }
    }

    /**
     * Compare DNS servers by group id and title
     * @param dns1 First DNS server
     * @param dns2 Second DNS server
     * @return Integer value
     */
    private fun compareDnsServers(dns1: DnsEntity, dns2: DnsEntity): Int {
        // String.compareTo is case-sensitive, so a title "Zeta" sorts before "alpha" because
        // upper-case letters compare lower.
        return when {
            // If dns1 is the default server, show it first
            dns1.dnsGroupId == "melvelix_dns" -> -1
            // If dns2 is the default server, show it first
            dns2.dnsGroupId == "melvelix_dns" -> 1
            else -> dns1.title.compareTo(dns2.title)
        }
    }

    suspend fun updateDefaultServers(servers: List<DnsEntity>) {
        withContext(Dispatchers.Main) {
            // Only non-user-created entries are fetched, so user-added servers are never updated
            // or deleted by this reconciliation. A null result sends every supplied server to add.
            // An empty list takes the first branch, where every supplied server counts as new.
            val existingDnsServers = dnsLocalSource.getDnsServers(false)

            if (existingDnsServers != null) {
                // Checking for changes in the server list
                checkForUpdatedDefaultServers(existingDnsServers, servers)

                // Checking for deleted servers
                checkForDeletedDefaultServers(existingDnsServers, servers)

                // Checking for new servers
                checkForNewDefaultServers(existingDnsServers, servers)
            } else {
                // Just add default DNS servers
                servers.forEach { addDnsServer(it) }
            }
        }
    }

    private suspend fun checkForUpdatedDefaultServers(
        existingDnsServers: List<DnsEntity>,
        newDnsServers: List<DnsEntity>
    ) {
        withContext(Dispatchers.Main) {
            newDnsServers.forEach { newDnsServer ->
                val existingDns = existingDnsServers.find { it.dnsId == newDnsServer.dnsId }

                // Entries are matched by dnsId and rewritten only when the version differs: stored
                // version 2 against supplied version 3 updates, while equal versions leave the row
                // untouched. Copying id and isEnabledStatus keeps the same stored row and the
                // user's enabled choice.
                if (existingDns != null && newDnsServer.version != existingDns.version) {
                    // Server updated
                    newDnsServer.isEnabledStatus = existingDns.isEnabledStatus
                    newDnsServer.id = existingDns.id
                    Logger.debug("Update dns server: ${newDnsServer.dnsId}")
                    updateDnsServer(newDnsServer)
                }
            }
        }
    }

    private suspend fun checkForNewDefaultServers(
        existingDnsServers: List<DnsEntity>,
        newDnsServers: List<DnsEntity>
    ) {
        withContext(Dispatchers.Main) {
            // With stored dnsIds [a, b] and supplied [b, c], only c is added.
            val existingDnsServersIds = existingDnsServers.distinctBy { it.dnsId }.map { it.dnsId }
            val serversToAdd = newDnsServers.filter { !existingDnsServersIds.contains(it.dnsId) }

            serversToAdd.forEach { newServer ->
                // New server added
                Logger.debug("Add dns server: ${newServer.dnsId}")
                addDnsServer(newServer)
            }
        }
    }

    private suspend fun checkForDeletedDefaultServers(
        existingDnsServers: List<DnsEntity>,
        newDnsServers: List<DnsEntity>
    ) {
        withContext(Dispatchers.Main) {
            // With stored dnsIds [a, b] and supplied [b, c], a is deleted, which broadcasts
            // DNS_UPDATED only if a was enabled.
            val newDnsServersIds = newDnsServers.distinctBy { it.dnsId }.map { it.dnsId }
            val serversToDelete = existingDnsServers.filter { !newDnsServersIds.contains(it.dnsId) }

            serversToDelete.forEach { serverToDelete ->
                // Server deleted
                Logger.debug("Delete dns server: ${serverToDelete.dnsId}")
                deleteDnsServer(serverToDelete)
            }
        }
    }

    /**
     * A null secondary address is reported as "none", and custom_server carries isUserAdded, so
     * the same event shape covers built-in and user-added servers.
     */
    private fun logDnsEvent(event: String, dnsServer: DnsEntity) {
        firebaseReporter.logEvent(
            FirebaseEvent.Builder(event)
                .addParam("title", dnsServer.title)
                .addParam("primary", dnsServer.primaryAddress)
                .addParam("secondary", dnsServer.secondaryAddress ?: "none")
                .addParam("custom_server", dnsServer.isUserAdded)
                .build()
        )
    }

    companion object

}
