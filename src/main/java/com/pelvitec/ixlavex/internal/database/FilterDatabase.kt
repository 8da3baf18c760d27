package com.pelvitec.ixlavex.internal.database

import androidx.room.RoomDatabase
import com.pelvitec.ixlavex.internal.database.dao.ConfigurationDao
import com.pelvitec.ixlavex.internal.database.dao.FilterDao
import com.pelvitec.ixlavex.internal.database.dao.FilterMetadataDao
import com.pelvitec.ixlavex.internal.database.dao.SyncMetadataDao

/** The filter database (configurations, filters, local_filters, sync_metadata); FilterDatabase_Impl is its generated code. */
abstract class FilterDatabase : RoomDatabase() {
    abstract fun configurationDao(): ConfigurationDao

    /** The local_filters table. */
    abstract fun filterDao(): FilterDao

    /** The filters table (catalog metadata). */
    abstract fun filterMetadataDao(): FilterMetadataDao

    abstract fun syncMetadataDao(): SyncMetadataDao
}
