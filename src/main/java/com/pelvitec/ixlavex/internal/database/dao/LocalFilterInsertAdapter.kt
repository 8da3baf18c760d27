/*
 * Turns a LocalFilterEntity into one INSERT OR REPLACE on local_filters, binding each property to
 * the placeholder at the same position in the column list.
 */
package com.pelvitec.ixlavex.internal.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import entities.LocalFilterEntity

public class LocalFilterInsertAdapter() : EntityInsertAdapter<LocalFilterEntity>() {
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `local_filters` (`id`,`enabled`,`version`,`last_downloaded`,`file_path`,`download_status`,`available_version`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: LocalFilterEntity) {
    statement.bindText(1, entity.id)
    val _tmp: Int = if (entity.enabled) 1 else 0
    statement.bindLong(2, _tmp.toLong())
    statement.bindText(3, entity.version)
    statement.bindLong(4, entity.lastDownloaded)
    statement.bindText(5, entity.filePath)
    statement.bindLong(6, entity.downloadStatus.toLong())
    val _tmpAvailableVersion: String? = entity.availableVersion
    // A null available version is bound as SQL NULL, which the DAO's readers detect with isNull
    // and map back to null.
    if (_tmpAvailableVersion == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpAvailableVersion)
    }
  }
}
