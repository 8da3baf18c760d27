/*
 * Implements FilterDao with hand-written SQL on Room connections. Both list reads go through
 * readFilters, which maps all fifteen columns into a Filter by position, and the insert and update
 * adapters share bindFilter for those same fifteen bindings. Reads run read-only without a
 * transaction; every write runs writable inside one. Each statement is closed in a finally block,
 * so a failing step still releases it.
 */
package dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import model.Filter
import model.FilterOverride

/** Room's code for FilterDao over the FilterEntity table. */
@Suppress("LocalVariableName")
public class FilterDao_Impl(
  private val __db: RoomDatabase,
) : FilterDao {
  /**
   * INSERT OR REPLACE replaces a row that clashes on a key. nullif(?, 0) binds NULL instead of an
   * id of 0; inserting NULL into an INTEGER PRIMARY KEY lets SQLite pick the rowid, e.g. id 0
   * becomes NULL and then the next free rowid, while id 7 stays 7.
   */
  private val __insertAdapterOfFilter: EntityInsertAdapter<Filter> = object : EntityInsertAdapter<Filter>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `FilterEntity` (`filterId`,`name`,`description`,`filename`,`type`,`locales`,`blockPreferred`,`localBlockOverridden`,`localBlockStatus`,`lastUpdated`,`fileHash`,`encrypedFileHash`,`filterCount`,`version`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))"

    // Parameters 1 to 15 follow the column list order above.
    protected override fun bind(statement: SQLiteStatement, entity: Filter) = bindFilter(statement, entity)
  }

  /**
   * UPDATE OR ABORT throws on a constraint violation and undoes that statement; parameters 1 to 15
   * set every column, and 16 is the WHERE id.
   */
  private val __updateAdapterOfFilter: EntityDeleteOrUpdateAdapter<Filter> = object : EntityDeleteOrUpdateAdapter<Filter>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `FilterEntity` SET `filterId` = ?,`name` = ?,`description` = ?,`filename` = ?,`type` = ?,`locales` = ?,`blockPreferred` = ?,`localBlockOverridden` = ?,`localBlockStatus` = ?,`lastUpdated` = ?,`fileHash` = ?,`encrypedFileHash` = ?,`filterCount` = ?,`version` = ?,`id` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Filter) {
      bindFilter(statement, entity)
      // The row is matched by the entity's id as parameter 16; parameter 15 sets id to the same
      // value, so the key does not change.
      statement.bindLong(16, entity.id.toLong())
    }
  }

  private val __deleteAdapterOfFilter: EntityDeleteOrUpdateAdapter<Filter> = object : EntityDeleteOrUpdateAdapter<Filter>() {
    protected override fun createQuery(): String = "DELETE FROM `FilterEntity` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Filter) {
      // Only id is bound, so the other fields of the passed Filter play no part; an id with no row
      // deletes nothing.
      statement.bindLong(1, entity.id.toLong())
    }
  }

  /**
   * Booleans are bound as 1 or 0 and ints are widened to long; index 15 is id, which the insert
   * passes through nullif.
   */
  private fun bindFilter(statement: SQLiteStatement, entity: Filter) {
    statement.bindText(1, entity.filterId)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.description)
    statement.bindText(4, entity.fileName)
    statement.bindText(5, entity.type)
    statement.bindText(6, entity.locales)
    statement.bindLong(7, if (entity.blockPreferred) 1L else 0L)
    statement.bindLong(8, if (entity.isOverridden) 1L else 0L)
    statement.bindLong(9, if (entity.isBlocked) 1L else 0L)
    statement.bindLong(10, entity.lastUpdated)
    statement.bindText(11, entity.fileHash)
    statement.bindText(12, entity.encryptedFileHash)
    statement.bindLong(13, entity.filterCount.toLong())
    statement.bindLong(14, entity.version.toLong())
    statement.bindLong(15, entity.id.toLong())
  }

  /**
   * Shared by both list queries; a missing column makes getColumnIndexOrThrow throw before any row
   * is read.
   */
  private suspend fun readFilters(_sql: String): List<Filter> =
    performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // _columns[k] holds the index of the kth name here and feeds the kth constructor argument
        // below, so the two lists must change together.
        val _columns = listOf("filterId", "name", "description", "filename", "type", "locales", "blockPreferred",
          "localBlockOverridden", "localBlockStatus", "lastUpdated", "fileHash", "encrypedFileHash", "filterCount", "version", "id")
          .map { getColumnIndexOrThrow(_stmt, it) }
        val _result: MutableList<Filter> = mutableListOf()
        while (_stmt.step()) {
          // Arguments are positional; the integers at _columns[6] to [8] become booleans by != 0,
          // e.g. a stored 2 reads as true.
          _result.add(Filter(_stmt.getText(_columns[0]), _stmt.getText(_columns[1]), _stmt.getText(_columns[2]),
            _stmt.getText(_columns[3]), _stmt.getText(_columns[4]), _stmt.getText(_columns[5]),
            _stmt.getLong(_columns[6]) != 0L, _stmt.getLong(_columns[7]) != 0L, _stmt.getLong(_columns[8]) != 0L,
            _stmt.getLong(_columns[9]), _stmt.getText(_columns[10]), _stmt.getText(_columns[11]),
            _stmt.getLong(_columns[12]).toInt(), _stmt.getLong(_columns[13]).toInt(), _stmt.getLong(_columns[14]).toInt()))
        }
        _result
      } finally {
        _stmt.close()
      }
    }

  /**
   * No ORDER BY, so rows come in whatever order SQLite returns them.
   */
  public override suspend fun getAllFilters(): List<Filter> = readFilters("SELECT * FROM FilterEntity")

  /**
   * Same mapping as getAllFilters, sorted by name.
   */
  public override suspend fun getFilters(): List<Filter> = readFilters("SELECT * FROM FilterEntity ORDER BY name")

  /**
   * Changes only the two override columns of one row; an id with no row updates nothing and raises
   * no error.
   */
  public override suspend fun updateLocalStatus(id: Int, overridden: Boolean, localStatus: Boolean) {
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("UPDATE FilterEntity SET localBlockOverridden = ?, localBlockStatus = ? WHERE id = ?")
      try {
        _stmt.bindLong(1, if (overridden) 1L else 0L)
        _stmt.bindLong(2, if (localStatus) 1L else 0L)
        _stmt.bindLong(3, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateFilter(filter: Filter) {
    performSuspending(__db, false, true) { _connection -> __updateAdapterOfFilter.handle(_connection, filter) }
  }

  /**
   * Counts rows with localBlockStatus 1, the column bindFilter fills from isBlocked. COUNT(*)
   * without GROUP BY returns exactly one row, so the 0 fallback only covers a step that returns
   * false.
   */
  public override suspend fun countFilters(): Int = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT COUNT(*) FROM FilterEntity WHERE localBlockStatus = 1")
    try {
      if (_stmt.step()) _stmt.getLong(0).toInt() else 0
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getFilterOverride(filterId: String?): FilterOverride? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT localBlockOverridden AS overridden, localBlockStatus AS localBlock FROM FilterEntity WHERE filterId = ?")
    try {
      // A null filterId binds NULL, and filterId = NULL matches no row in SQL, so null input
      // returns null.
      if (filterId == null) _stmt.bindNull(1) else _stmt.bindText(1, filterId)
      // Only the first matching row is read; column 0 is the overridden flag and column 1 the
      // local block flag, each nonzero value reading as true.
      if (_stmt.step()) FilterOverride(_stmt.getLong(0) != 0L, _stmt.getLong(1) != 0L) else null
    } finally {
      _stmt.close()
    }
  }

  /**
   * Inserts one Filter through the INSERT OR REPLACE adapter.
   */
  public override suspend fun insertFilters(filter: Filter) {
    performSuspending(__db, false, true) { _connection -> __insertAdapterOfFilter.insert(_connection, filter) }
  }

  public override suspend fun deleteFilter(filter: Filter) {
    performSuspending(__db, false, true) { _connection -> __deleteAdapterOfFilter.handle(_connection, filter) }
  }

  public companion object {
    // Every column maps to a text, integer or boolean value, so no type converters are required.
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
