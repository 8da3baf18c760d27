/*
 * Declares Room access to the filters table: a one-off lookup by id, a write that replaces any row
 * with the same key, and a Flow of every row.
 */
package com.pelvitec.ixlavex.internal.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entities.FilterMetadataEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FilterMetadataDao {
    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM filters WHERE id = :id")
    suspend fun getFilter(id: String): FilterMetadataEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertFilter(filter: FilterMetadataEntity)

    /**
     * Room re-runs the query and emits the full list again whenever the filters table changes.
     */
    @Query("SELECT * FROM filters")
    fun observeFilters(): Flow<List<FilterMetadataEntity>>
}
