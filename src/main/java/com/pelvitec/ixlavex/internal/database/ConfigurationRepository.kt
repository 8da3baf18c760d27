/*
 * Wraps the configuration DAO taken from FilterDatabase and passes saves, one-shot lookups and
 * observed lookups of a configuration by id straight through to it. It adds no logic of its own.
 */
package com.pelvitec.ixlavex.internal.database

import entities.ConfigurationEntity
import kotlinx.coroutines.flow.Flow

class ConfigurationRepository(database: FilterDatabase) {
    /**
     * The DAO is fetched once when the repository is built and reused by every call.
     */
    private val dao = database.configurationDao()

    suspend fun saveConfiguration(configuration: ConfigurationEntity) {
        dao.insertConfiguration(configuration)
    }

    suspend fun getConfigurationById(id: String): ConfigurationEntity? {
        return dao.getConfigurationById(id)
    }

    fun observeConfigurationById(id: String): Flow<ConfigurationEntity?> {
        return dao.observeConfigurationById(id)
    }
}
