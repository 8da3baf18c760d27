/*
 * Abstract Room database whose only member hands out a FilterDao.
 */
package app.melvelix.data.db.database

import androidx.room.RoomDatabase
import dao.FilterDao

abstract class FilterDatabase: RoomDatabase() {
    abstract fun filterDao(): FilterDao
}
