/*
 * Declares the Room queries on the DnsEntity table that list servers, find the current one, add,
 * replace or delete rows, and move the current mark.
 */
package app.melvelix.dns.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DnsDao {
    @Query("SELECT * FROM DnsEntity WHERE userAdded = :isUserCreated")
    suspend fun getDnsServers(isUserCreated: Boolean): List<DnsEntity>

    @Query("SELECT * FROM DnsEntity")
    suspend fun getAllDnsServers(): List<DnsEntity>?

    @Query("SELECT * FROM DnsEntity WHERE enabledStatus = 1 LIMIT 1")
    suspend fun getCurrentDnsServer(): DnsEntity?

    @Query("DELETE FROM DnsEntity WHERE id = :id")
    suspend fun deleteDnsServer(id: Int)

    /**
     * With REPLACE, inserting a row whose key already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDnsServer(server: DnsEntity)

    /**
     * Unmarks every row; calling it before setCurrentDnsServer(id) leaves only that id marked, and
     * getCurrentDnsServer returns just the first marked row in any case.
     */
    @Query("UPDATE DnsEntity SET enabledStatus = 0")
    suspend fun clearCurrentDnsServer()

    @Query("UPDATE DnsEntity SET enabledStatus = 1 WHERE id = :id")
    suspend fun setCurrentDnsServer(id: Int)

    @Query("SELECT * FROM DnsEntity WHERE dnsGroupId = :dnsGroupId LIMIT 1")
    suspend fun getDnsServerByGroupId(dnsGroupId: String): DnsEntity?
}
