/*
 * Runs DnsDao's SQL on the Room database by hand through performSuspending. Reads go through
 * query, which binds the arguments, steps over each result row and builds a DnsEntity from the
 * columns by name. Writes go through execute, which binds the arguments and steps once. Booleans
 * are stored as integers, and the features list is stored as one comma-joined text column.
 */
package app.melvelix.dns.data.local

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

/** DnsDao's implementation as Room's compiler writes it (this build has no annotation processor). */
class DnsDao_Impl(private val __db: RoomDatabase) : DnsDao {

    override suspend fun getDnsServers(isUserCreated: Boolean): List<DnsEntity> =
        query("SELECT * FROM DnsEntity WHERE userAdded = ?") { it.bindBoolean(1, isUserCreated) }

    /**
     * Returns an empty list, not null, when the table has no rows.
     */
    override suspend fun getAllDnsServers(): List<DnsEntity> = query("SELECT * FROM DnsEntity") {}

    /**
     * When no row is marked current, LIMIT 1 plus firstOrNull gives null.
     */
    override suspend fun getCurrentDnsServer(): DnsEntity? =
        query("SELECT * FROM DnsEntity WHERE enabledStatus = 1 LIMIT 1") {}.firstOrNull()

    override suspend fun deleteDnsServer(id: Int) =
        execute("DELETE FROM DnsEntity WHERE id = ?") { it.bindInt(1, id) }

    /**
     * nullif(?, 0) binds NULL instead of 0 for the id column, so an entity whose id is still 0 is
     * not stored under key 0.
     */
    override suspend fun insertDnsServer(server: DnsEntity) =
        execute(
            "INSERT OR REPLACE INTO `DnsEntity` (`title`,`dnsId`,`description`,`dnsGroupId`,`version`," +
                "`primaryAddress`,`secondaryAddress`,`protocol`,`features`,`enabledStatus`,`link`,`userAdded`,`id`) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))"
        ) {
            it.bindText(1, server.title)
            it.bindTextOrNull(2, server.dnsId)
            // description is a nullable Int, so it is bound as an integer or as NULL.
            server.description?.let { value -> it.bindInt(3, value) } ?: it.bindNull(3)
            it.bindTextOrNull(4, server.dnsGroupId)
            it.bindInt(5, server.version)
            it.bindText(6, server.primaryAddress)
            it.bindTextOrNull(7, server.secondaryAddress)
            it.bindText(8, server.protocol)
            // Features are joined with commas, e.g. [a, b] becomes "a,b"; an empty list becomes ""
            // and reads back as an empty list because query drops empty parts.
            it.bindText(9, server.features.joinToString(","))
            it.bindBoolean(10, server.isEnabledStatus)
            it.bindTextOrNull(11, server.link)
            it.bindBoolean(12, server.isUserAdded)
            it.bindInt(13, server.id)
        }

    override suspend fun clearCurrentDnsServer() = execute("UPDATE DnsEntity SET enabledStatus = 0") {}

    override suspend fun setCurrentDnsServer(id: Int) =
        execute("UPDATE DnsEntity SET enabledStatus = 1 WHERE id = ?") { it.bindInt(1, id) }

    override suspend fun getDnsServerByGroupId(dnsGroupId: String): DnsEntity? =
        query("SELECT * FROM DnsEntity WHERE dnsGroupId = ? LIMIT 1") { it.bindText(1, dnsGroupId) }.firstOrNull()

    /**
     * The flags passed to performSuspending mark reads as read-only and outside a transaction.
     */
    private suspend fun query(sql: String, bind: (SQLiteStatement) -> Unit): List<DnsEntity> =
        performSuspending(__db, true, false) { connection ->
            connection.prepare(sql).use { statement ->
                bind(statement)
                val columns = statement.getColumnNames()
                // Database NULL comes back as Kotlin null; the !! below throws for any row whose
                // required columns hold NULL.
                fun text(name: String) = columns.indexOf(name).let { if (statement.isNull(it)) null else statement.getText(it) }
                fun int(name: String) = columns.indexOf(name).let { if (statement.isNull(it)) null else statement.getInt(it) }
                val rows = mutableListOf<DnsEntity>()
                while (statement.step()) {
                    // A boolean column reads true only when it holds 1. The id is set after
                    // construction because it is not a constructor argument.
                    rows += DnsEntity(
                        text("title")!!,
                        text("dnsId"),
                        int("description"),
                        text("dnsGroupId"),
                        int("version")!!,
                        text("primaryAddress")!!,
                        text("secondaryAddress"),
                        text("protocol")!!,
                        text("features")!!.split(",").filter { it.isNotEmpty() },
                        int("enabledStatus") == 1,
                        text("link"),
                        int("userAdded") == 1
                    ).apply { id = int("id")!! }
                }
                rows
            }
        }

    /**
     * Writes run as writable and inside a transaction.
     */
    private suspend fun execute(sql: String, bind: (SQLiteStatement) -> Unit) {
        performSuspending(__db, false, true) { connection ->
            connection.prepare(sql).use { statement ->
                bind(statement)
                // One step is enough for INSERT, UPDATE and DELETE, which return no rows.
                statement.step()
            }
        }
    }

    private fun SQLiteStatement.bindTextOrNull(index: Int, value: String?) =
        if (value == null) bindNull(index) else bindText(index, value)

    /**
     * The list is empty because every column is bound and read by hand as text, integer or NULL.
     */
    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
