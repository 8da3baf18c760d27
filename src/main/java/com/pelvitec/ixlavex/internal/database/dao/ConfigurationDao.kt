/*
 * Writes and reads rows of the configurations table by id, either once through a suspend call or
 * as a Flow that emits again whenever the table changes.
 */
package com.pelvitec.ixlavex.internal.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entities.ConfigurationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ConfigurationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConfiguration(entity: ConfigurationEntity)

    /**
     * Emits null while no row has this id.
     */
    @Query("SELECT * FROM configurations WHERE id = :id LIMIT 1")
    fun observeConfigurationById(id: String): Flow<ConfigurationEntity?>

    @Query("SELECT * FROM configurations WHERE id = :id LIMIT 1")
    suspend fun getConfigurationById(id: String): ConfigurationEntity?
}
