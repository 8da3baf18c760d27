package app.melvelix.dns.data

import app.melvelix.dns.data.local.DnsEntity

/** The DNS server list: default (config) and user-added servers, one of them the current one. */
interface DnsDataSource {
    suspend fun getDnsServers(isUserCreated: Boolean): List<DnsEntity>

    suspend fun getAllDnsServers(): List<DnsEntity>

    suspend fun getCurrentDnsServer(): DnsEntity?

    suspend fun deleteDnsServer(server: DnsEntity)

    suspend fun addDnsServer(server: DnsEntity)

    suspend fun updateDnsServer(server: DnsEntity)

    suspend fun setCurrentDnsServer(server: DnsEntity)
}
