/*
 * Implements DnsDataSource by passing each call to DnsDao, adding only an empty-list fallback for
 * the full server list and a two-step switch of the current server.
 */
package app.melvelix.dns.data.local

import app.melvelix.dns.data.DnsDataSource

class DnsLocalDataSource(
    private val dnsDao: DnsDao
) : DnsDataSource {

    override suspend fun getDnsServers(isUserCreated: Boolean): List<DnsEntity> {
        return dnsDao.getDnsServers(isUserCreated)
    }

    override suspend fun getAllDnsServers(): List<DnsEntity> {
        // A null result from the DAO becomes an empty list, so callers never receive null here.
        return dnsDao.getAllDnsServers() ?: listOf()
    }

    override suspend fun getCurrentDnsServer(): DnsEntity? {
        return dnsDao.getCurrentDnsServer()
    }

    override suspend fun deleteDnsServer(server: DnsEntity) {
        dnsDao.deleteDnsServer(server.id)
    }

    override suspend fun addDnsServer(server: DnsEntity) {
        dnsDao.insertDnsServer(server)
    }

    /**
     * Uses the same insert call as addDnsServer, so updating an existing id depends on how
     * insertDnsServer handles that id.
     */
    override suspend fun updateDnsServer(server: DnsEntity) {
        dnsDao.insertDnsServer(server)
    }

    override suspend fun setCurrentDnsServer(server: DnsEntity) {
        // Unmark the previous current server before marking the new one.
        dnsDao.clearCurrentDnsServer()
        dnsDao.setCurrentDnsServer(server.id)
    }

    suspend fun getDnsServerByGroupId(dnsGroupId: String): DnsEntity? {
        return dnsDao.getDnsServerByGroupId(dnsGroupId)
    }
}
