/*
 * Binds a SyncMetadataEntity into an INSERT OR REPLACE on sync_metadata, so a write that clashes
 * with an existing row replaces it instead of failing. Nullable fields become SQL NULL, and the
 * flag becomes an integer.
 */
package com.pelvitec.ixlavex.internal.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import entities.SyncMetadataEntity

class SyncMetadataInsertAdapter : EntityInsertAdapter<SyncMetadataEntity>() {
    /**
     * There are six placeholders, bound in the listed column order: component at 1 through
     * lastError at 6.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `sync_metadata` (`component`,`lastSuccessTime`,`lastAttemptTime`,`version`,`isSyncing`,`lastError`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SyncMetadataEntity) {
        statement.bindText(1, entity.component)
        // When a nullable field is absent it is bound as SQL NULL, so a component that has never
        // succeeded stores NULL in lastSuccessTime rather than 0.
        val _tmpLastSuccessTime: Long? = entity.lastSuccessTime
        if (_tmpLastSuccessTime == null) {
            statement.bindNull(2)
        } else {
            statement.bindLong(2, _tmpLastSuccessTime)
        }
        val _tmpLastAttemptTime: Long? = entity.lastAttemptTime
        if (_tmpLastAttemptTime == null) {
            statement.bindNull(3)
        } else {
            statement.bindLong(3, _tmpLastAttemptTime)
        }
        // A null version binds NULL at position 4, which matches the null version that the DAO
        // gives a component never synced successfully.
        val _tmpVersion: String? = entity.version
        if (_tmpVersion == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, _tmpVersion)
        }
        // isSyncing is stored as 1 for true and 0 for false, since SQLite has no boolean column
        // type.
        val _tmp: Int = if (entity.isSyncing) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        // A null lastError binds NULL at position 6, which is how a started or successful sync
        // clears an earlier failure.
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpLastError)
        }
    }
}
