/*
 * Room database type that hands out the DnsDao for stored DNS servers.
 */
package app.melvelix.dns.data.local

import androidx.room.RoomDatabase

abstract class DnsDatabase : RoomDatabase() {
    abstract fun dnsDao(): DnsDao
}
