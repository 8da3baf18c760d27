/*
 * Reads and writes the local_filters table, either as a Flow of the whole table or through
 * one-shot suspend calls.
 */
package com.pelvitec.ixlavex.internal.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entities.LocalFilterEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FilterDao {
    /**
     * Room runs this query again whenever local_filters changes, so each emission is the full
     * current list.
     */
    @Query("SELECT * FROM local_filters")
    fun observeLocalFilters(): Flow<List<LocalFilterEntity>>

    @Query("SELECT * FROM local_filters WHERE id = :id")
    suspend fun getLocalFilter(id: String): LocalFilterEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLocalFilter(filter: LocalFilterEntity)

    @Query("SELECT * FROM local_filters")
    suspend fun getAllLocalFilters(): List<LocalFilterEntity>
}
