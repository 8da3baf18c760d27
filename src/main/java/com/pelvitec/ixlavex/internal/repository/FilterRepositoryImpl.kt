/*
 * Keeps locally stored filter records, catalog metadata and client configuration in step with a
 * remote filter service, and exposes them as flows. Each of the three sync entry points first
 * reads the shared sync-state flow to skip a run of the same component that is still in progress.
 * It then hands a start marker, the work block, and success and failure handlers to a SyncContext,
 * which records the outcome in the sync-metadata store and reports it to the optional analytics
 * tracker. Enabled-filters sync needs a configuration already stored by configuration sync.
 * Enabling, disabling and file downloads act on single filters outside this sync tracking.
 */
package com.pelvitec.ixlavex.internal.repository

import app.ixlavex.client.ClientManifest
import com.pelvitec.ixlavex.AnalyticsTracker
import com.pelvitec.ixlavex.internal.database.ConfigurationRepository
import com.pelvitec.ixlavex.internal.database.FilterLocalDataSource
import com.pelvitec.ixlavex.internal.database.FilterRepository
import com.pelvitec.ixlavex.internal.database.SyncMetadataRepository
import com.pelvitec.ixlavex.internal.managers.FilterFileManager
import com.pelvitec.ixlavex.internal.network.FilterApiClient
import com.pelvitec.ixlavex.internal.repository.models.FilterDownloadStatus
import com.pelvitec.ixlavex.models.FilterConfiguration
import com.pelvitec.ixlavex.models.SyncComponent
import com.pelvitec.ixlavex.models.SyncStatus
import app.filter.FilterMetadata
import app.filter.LocalFilter
import entities.ConfigurationEntity
import entities.FilterMetadataEntity
import entities.LocalFilterEntity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import logging.Logger
import mappers.ConfigurationMapper
import mappers.FilterMetadataMapper
import mappers.LocalFilterMapper
import app.ixlavex.update.RequestUpdateFilterMetadata
import syncstate.SyncState
import update.FilterUpdate

/**
 * Repository for filters, client configuration and sync state, including the sync operations
 */
internal class FilterRepositoryImpl(
    private val localFilterDataSource: FilterRepository,
    private val filterLocalDataSource: FilterLocalDataSource,
    private val configurationDataSource: ConfigurationRepository,
    private val syncStateLocalDataSource: SyncMetadataRepository,
    private val filterApiClient: FilterApiClient,
    private val fileManager: FilterFileManager,
    private val analyticsTracker: AnalyticsTracker?,
    private val clientType: String
) {

    // Observable data
    fun observeAllFilters(): Flow<List<FilterMetadata>> {
        // Equal entity lists emitted in a row are dropped before mapping, so the mapper and
        // downstream collectors only run when the stored catalog actually changes.
        return filterLocalDataSource.observeFilters().distinctUntilChanged().map { entities ->
            entities.map { FilterMetadataMapper.toDomain(it) }
        }
    }

    fun observeSyncState(): Flow<SyncState> {
        // isComponentSyncing reads the first value of this flow, so every sync guard depends on
        // this mapping of the stored sync metadata.
        return SyncStateMapFlow(syncStateLocalDataSource.observeSyncMetadata()).distinctUntilChanged()
    }

    fun observeLocalFilters(): Flow<List<LocalFilter>> {
        // Unlike the catalog flows, there is no distinctUntilChanged here, so every emission from
        // the source is mapped and passed on.
        return localFilterDataSource.observeAllFilters().map { entities ->
            entities.map { LocalFilterMapper.toDomain(it) }
        }
    }

    fun observeRecommendedFilters(): Flow<List<FilterMetadata>> {
        // combine emits only after both sources have emitted once, then again whenever either one
        // emits, so a configuration change alone recomputes the list.
        return combine(
            filterLocalDataSource.observeFilters(),
            configurationDataSource.observeConfigurationById(clientType)
        ) { filters, config ->
            val recommendedIds = config?.recommendedFilters.orEmpty()
            // A missing configuration or a null recommended list yields no ids and an empty
            // result. Catalog order is kept, not the configuration's order: with catalog [a, b, c]
            // and recommended [c, a], the result is [a, c].
            filters.filter { it.id in recommendedIds }
        }.distinctUntilChanged().map { entities ->
            entities.map { FilterMetadataMapper.toDomain(it) }
        }
    }

    /**
     * Synchronize configuration with comprehensive error handling and analytics
     */
    suspend fun syncConfiguration() {
        // A run is skipped only while its component is marked SYNCING with a start time under ten
        // minutes old. An older or timeless SYNCING state lets a new run start.
        if (isComponentSyncing(SyncComponent.CONFIG)) {
            Logger.info("Configuration sync already in progress, skipping")
            return
        }

        val context = SyncContext(SyncComponent.CONFIG, analyticsTracker)

        // The manifest version returned by the block is stored as the component's new version and
        // included in the success report.
        context.runSync(
            before = {
                syncStateLocalDataSource.markSyncStarted(
                    component = "CONFIG")
            },

            block = {
                performConfigurationSync(clientType)
            },

            onSuccess = { version ->
                syncStateLocalDataSource.markSyncSuccess(
                    component = "CONFIG", newVersion = version)

                context.reportSuccess(
                    mapOf(
                        "config_version" to version,
                        "client_type" to clientType
                    )
                )
            },

            onFailure = { e ->
                syncStateLocalDataSource.markSyncFailed(
                    component = "CONFIG", error = e.message ?: "Unknown error")

                context.reportFailure(
                    e, mapOf(
                        "client_type" to clientType,
                        "error" to (e.message ?: "Unknown error")
                    )
                )
            })
    }

    /**
     * Synchronize enabled filters only
     * - Gets local filters that are enabled
     * - Checks for updates using lightweight version comparison
     * - Marks filters with available updates as pending
     */
    suspend fun syncEnabledFilters() {
        // Unlike the configuration guard, a skip here is logged at debug level.
        if (isComponentSyncing(SyncComponent.ENABLED_FILTERS)) {
            Logger.debug("Enabled filters sync already in progress, skipping")
            return
        }

        val context = SyncContext(SyncComponent.ENABLED_FILTERS, analyticsTracker)

        // Filters that failed individually do not fail the run. They are only counted in the
        // success report, and the stored version is empty because this sync has no single version.
        context.runSync(
            before = {
                syncStateLocalDataSource.markSyncStarted(
                    component = "ENABLED_FILTERS"
                )
            }, block = {
                performEnabledFiltersSync(clientType)
            }, onSuccess = { result ->
                syncStateLocalDataSource.markSyncSuccess(
                    component = "ENABLED_FILTERS", newVersion = ""
                )

                context.reportSuccess(
                    mapOf(
                        "enabled_filter_count" to result.enabledFilterCount,
                        "updates_available" to result.updatesAvailable,
                        "partial_failures" to result.failedFilters.size,
                        "client_type" to clientType
                    )
                )
            }, onFailure = { e ->
                syncStateLocalDataSource.markSyncFailed(
                    component = "ENABLED_FILTERS",
                    error = e.message ?: "Unknown error"
                )

                context.reportFailure(
                    e, mapOf(
                        "client_type" to clientType, "error_code" to (e.message ?: "Unknown error")
                    )
                )
            })
    }

    /**
     * Rethrowing the Result's error sends the failure to the caller, here the block given to
     * runSync, instead of returning a value.
     */
    private suspend fun performConfigurationSync(clientType: String): String {
        val result = filterApiClient.getClientManifest(clientType)
        if (!result.isSuccess) {
            throw result.exceptionOrNull() ?: Exception("Unknown sync error")
        }
        val config = result.getOrThrow()
        // Local data is written before the version is returned, so success is only recorded once
        // the manifest has been stored.
        saveClientData(config)
        return config.version
    }

    private suspend fun performEnabledFiltersSync(clientType: String): EnabledFiltersSyncResult {
        val localEnabledFilters = getEnabledFiltersForSync()
        // The configuration is looked up before the empty check, so a missing configuration throws
        // even when no filter is enabled.
        val configEntity = getConfigurationForClient(clientType)

        if (localEnabledFilters.isEmpty()) {
            return EnabledFiltersSyncResult.EMPTY
        }

        // Check for updates using lightweight metadata comparison
        val updateList = fetchAvailableUpdates(localEnabledFilters, configEntity)

        // Failures are collected per filter, so one bad filter does not stop the others from being
        // checked.
        val failedFilters =
            processFilterUpdates(updateList)

        return EnabledFiltersSyncResult(
            enabledFilterCount = localEnabledFilters.size,
            updatesAvailable = updateList.size,
            failedFilters = failedFilters
        )
    }

    /**
     * Sync filter catalog (for letting user know what filters are available)
     * Does not download any filter files
     */
    suspend fun syncFilterCatalog() {
        // This guard works the same way as the configuration guard, against the FILTER_CATALOG
        // state.
        if (isComponentSyncing(SyncComponent.FILTER_CATALOG)) {
            Logger.debug("Filter catalog sync already in progress, skipping")
            return
        }

        val context = SyncContext(SyncComponent.FILTER_CATALOG, analyticsTracker)

        context.runSync(
            before = {
                syncStateLocalDataSource.markSyncStarted(
                    component = "FILTER_CATALOG"
                )
            },
            block = {
                performFilterCatalogSync()
            },
            onSuccess = { result ->
                syncStateLocalDataSource.markSyncSuccess(
                    component = "FILTER_CATALOG",
                    newVersion = result.version
                )

                context.reportSuccess(
                    mapOf(
                        "catalog_version" to result.version,
                        "filter_count" to result.filterCount
                    )
                )
            },
            onFailure = { e ->
                syncStateLocalDataSource.markSyncFailed(
                    component = "FILTER_CATALOG",
                    error = e.message ?: "Unknown error"
                )

                context.reportFailure(
                    e, mapOf("error_code" to (e.message ?: "Unknown error"))
                )
            })
    }

    /**
     * Only catalog metadata is stored. No local filter records or files are created or changed
     * here.
     */
    private suspend fun performFilterCatalogSync(): CatalogSyncResult {
        val result = filterApiClient.getFilterCatalog()
        if (!result.isSuccess) {
            throw result.exceptionOrNull() ?: Exception("Unknown sync error")
        }
        val catalog = result.getOrThrow()

        // Save catalog metadata to local storage
        filterLocalDataSource.saveFilters(
            catalog.filters.map { FilterMetadataMapper.toEntity(it) })

        return CatalogSyncResult(
            version = catalog.version, filterCount = catalog.filters.size
        )
    }

    /**
     * Reconciles one default-enabled id from the manifest. Metadata must already be in the catalog
     * store, which saveClientData fills from the manifest's recommended list just before. Example:
     * local version 1.2 and metadata version 1.3 leads to marking the filter pending with 1.3
     * available.
     */
    private suspend fun processDefaultEnabledFilter(filterId: String) {
        val localFilter = localFilterDataSource.getFilterById(filterId)
        val filterMetadata = filterLocalDataSource.getFilterById(filterId)
        if (filterMetadata == null) {
            Logger.warn("Filter metadata not found for ID: $filterId, skipping")
            return
        }
        when {
            localFilter == null -> {
                createLocalFilter(filterId, filterMetadata)
            }

            // Versions are compared only for equality, so any difference, higher or lower, leads
            // to the pending branch.
            localFilter.version == filterMetadata.version -> {
                Logger.info("Local filter for ID: $filterId is already up-to-date and enabled")
                return
            }

            else -> {
                markFilterPending(localFilter, filterMetadata.version)
            }
        }
    }

    /**
     * Returns the ids whose details could not be fetched or stored. A successful fetch that
     * returns null metadata changes nothing and is not counted as a failure.
     */
    private suspend fun processFilterUpdates(
        updateList: List<FilterUpdate>
    ): List<String> {
        val failedFilters = mutableListOf<String>()

        for (update in updateList) {
            val filterId = update.id

            try {
                // Writing the fresh metadata first means the catalog entry holds the new version
                // by the time the local record is marked pending.
                filterApiClient.getFilterDetails(filterId).onSuccess { filterMetadata ->
                    filterMetadata?.let {
                        filterLocalDataSource.updateFilter(
                            FilterMetadataMapper.toEntity(it))
                        markFilterForUpdate(filterId, it.version)
                    }
                }.onFailure { error ->
                    failedFilters.add(filterId)
                    Logger.error("Failed to get filter details for: $filterId")
                }

            } catch (e: Exception) {
                // This catches exceptions thrown from the storage calls inside onSuccess, which
                // the Result chain does not wrap.
                failedFilters.add(filterId)
                Logger.error(e, "Error processing filter update for: $filterId")
            }
        }

        return failedFilters
    }

    /**
     * Example: a SYNCING state whose last attempt was 9 minutes ago returns true, while one from
     * 10 minutes ago returns false. IDLE or any other status returns false at once.
     */
    private suspend fun isComponentSyncing(component: SyncComponent): Boolean {
        val state = observeSyncState().first()

        val componentState = state.components[component]
        val current = componentState?.status

        if (current == SyncStatus.SYNCING) {
            val time = componentState?.lastAttemptTime
            // A sync without a start time, or started 10 minutes ago or more, is not treated as running
            if (time == null) return false
            // The comparison is inclusive, so exactly ten minutes already counts as expired.
            val expired = System.currentTimeMillis() - time >= TimeUnit.MINUTES.toMillis(10)

            return !expired
        }
        return false
    }

    /**
     * Configuration is saved before the filter metadata, and default-enabled processing runs last,
     * because it looks up the metadata saved just before it.
     */
    private suspend fun saveClientData(config: ClientManifest) {
        // Save configuration metadata
        configurationDataSource.saveConfiguration(ConfigurationMapper.toEntity(config))

        // Save recommended filter list
        filterLocalDataSource.saveFilters(config.recommendedFilters.map {
            FilterMetadataMapper.toEntity(
                it
            )
        })

        // Setup default enabled filters
        saveEnabledFilterData(config.defaultEnabled)
    }

    /**
     * Ids are processed one at a time in manifest order. A repeated id is simply processed again
     * against the state written the first time.
     */
    private suspend fun saveEnabledFilterData(enabledFilterIds: List<String>) {
        for (filterId in enabledFilterIds) {
            processDefaultEnabledFilter(filterId)
        }
    }

    /**
     * A new record starts enabled with no file. lastDownloaded 0 and an empty path mark it as not
     * yet fetched until updateFilterFiles downloads it.
     */
    private suspend fun createLocalFilter(filterId: String, filterMetadata: FilterMetadataEntity) {
        Logger.info("Creating new local filter for ID: $filterId")
        val newLocalFilter = LocalFilter(
            id = filterId,
            version = filterMetadata.version,
            enabled = true,
            downloadStatus = FilterDownloadStatus.NOT_DOWNLOADED,

            lastDownloaded = 0,// Never downloaded
            filePath = ""
        )
        localFilterDataSource.saveFilter(LocalFilterMapper.toEntity(newLocalFilter))
    }

    /**
     * The installed version is left as it is and only availableVersion changes. The status is
     * stored through its raw value because the entity keeps the status in that form.
     */
    private suspend fun markFilterPending(localFilter: LocalFilterEntity, availableVersion: String) {
        localFilterDataSource.saveFilter(
            localFilter.copy(
                downloadStatus = FilterDownloadStatus.PENDING_UPDATE.value,
                availableVersion = availableVersion,
            )
        )
    }

    /**
     * Download filter files for the given filters
     */
    suspend fun updateFilterFiles(updatedFilters: List<String>) {
        // Download is separate from sync, so files for filters marked pending are only fetched
        // when a caller passes their ids here.
        fileManager.downloadFilterFiles(updatedFilters)
    }

    /**
     * Enable filter using its locally stored metadata
     */
    suspend fun enableFilter(filterId: String) {
        // Every failure is logged and tracked but swallowed, so callers get no signal beyond
        // analytics and logs.
        try {
            val existingLocalFilter = localFilterDataSource.getFilterById(filterId)
            val filterMetadataEntity = filterLocalDataSource.getFilterById(filterId)
            // Metadata is required even when a local record already exists, because the version
            // used for the analytics event comes from it.
            if (filterMetadataEntity == null) {
                throw IllegalStateException("Filter metadata not found") }

            val filterMetadata = FilterMetadataMapper.toDomain(filterMetadataEntity)

            saveLocalFilter(filterId,
                true,
                existingLocalFilter,
                filterMetadata)

            // Track successful enable
            analyticsTracker?.trackEvent(
                "filter_enable", mapOf(
                    "status" to true,
                    "filter_id" to filterId,
                    "filter_version" to filterMetadataEntity.version
                )
            )

            Logger.info("Filter enable successful: $filterId")

        } catch (e: Exception) {
            analyticsTracker?.trackEvent(
                "filter_enable", mapOf(
                    "status" to false,
                    "filter_id" to filterId,
                    "error" to (e.message ?: "Unknown error")
                )
            )

            Logger.error(e, "Filter enable failed: $filterId")
        }
    }

    /**
     * Disable a locally stored filter
     */
    suspend fun disableFilter(filterId: String) {
        // Disabling only flips the enabled flag. Download status, version and file path stay as
        // stored, so re-enabling reuses the same record.
        try {
            val existingLocalFilter = localFilterDataSource.getFilterById(filterId)
                ?: throw IllegalStateException("Filter not found locally")

            localFilterDataSource.saveFilter(
                existingLocalFilter.copy(enabled = false)
            )


            // Track successful disable
            analyticsTracker?.trackEvent(
                "filter_disable", mapOf(
                    "status" to true,
                    "filter_id" to filterId,
                    "filter_version" to existingLocalFilter.version
                )
            )

            Logger.info("Filter disable successful: $filterId")

        } catch (e: Exception) {
            analyticsTracker?.trackEvent(
                "filter_disable", mapOf(
                    "status" to false,
                    "filter_id" to filterId,
                    "error" to (e.message ?: "Unknown error")
                )
            )

            Logger.error(e, "Filter disable failed: $filterId")
        }
    }

    /**
     * Get all local filters
     */
    suspend fun getLocalFilters() = localFilterDataSource.getAllFilters()
        .map { LocalFilterMapper.toDomain(it) }

    /**
     * Get current filter configuration
     */
    suspend fun getConfiguration(clientType: String): FilterConfiguration? {
        // Returns null when nothing is stored for the given type. This parameter can differ from
        // the client type the repository was built with.
        val entity =
            configurationDataSource.getConfigurationById(clientType) ?: return null
        return ConfigurationMapper.toDomain(entity)
    }

    private suspend fun fetchAvailableUpdates(
        localEnabledFilters: List<LocalFilterEntity>,
        configEntity: ConfigurationEntity
    ): List<FilterUpdate> {
        // The server receives each enabled filter's installed version, along with the
        // configuration's id and version, and returns only the filters it considers out of date.
        val installedFilters =
            localEnabledFilters.map { RequestUpdateFilterMetadata(id = it.id, version = it.version) }

        val result = filterApiClient.checkForUpdates(
            configId = configEntity.id,
            configVersion = configEntity.version,
            installedFilters = installedFilters
        )
        // An error is rethrown so the whole enabled-filters sync fails, unlike per-filter detail
        // errors, which are only collected.
        if (!result.isSuccess) {
            throw result.exceptionOrNull() ?: Exception("Unknown error")
        }
        return result.getOrThrow().updates
    }

    /**
     * Throwing here sends the enabled-filters sync to its failure path when configuration sync has
     * never stored this client's configuration.
     */
    private suspend fun getConfigurationForClient(clientType: String) =
        configurationDataSource.getConfigurationById(clientType)
            ?: throw IllegalStateException("Configuration not found for client type: $clientType")

    /**
     * All local records are loaded, then the disabled ones are filtered out in memory.
     */
    private suspend fun getEnabledFiltersForSync(): List<LocalFilterEntity> =
        localFilterDataSource.getAllFilters().filter { it.enabled }

    /**
     * With no local record, a new one is created as not downloaded at the metadata version.
     * Otherwise only the enabled flag changes, so an existing record keeps its download state and
     * version.
     */
    private suspend fun saveLocalFilter(
        filterId: String,
        enabled: Boolean,
        existingLocalFilter: LocalFilterEntity?,
        filterMetadata: FilterMetadata
    ) {
        when {
            existingLocalFilter == null -> {
                // Create new LocalFilter for a recommended filter that wasn't downloaded yet
                val newLocalFilter = LocalFilter(
                    id = filterId,
                    version = filterMetadata.version,
                    enabled = enabled,
                    downloadStatus = FilterDownloadStatus.NOT_DOWNLOADED,
                    lastDownloaded = 0,
                    filePath = ""
                )
                localFilterDataSource.saveFilter(LocalFilterMapper.toEntity(newLocalFilter))
                return
            }
            else -> {
                localFilterDataSource.saveFilter(existingLocalFilter.copy(enabled = enabled))
                return
            }
        }
    }

    /**
     * Filters with no local record are skipped silently, because only records that already exist
     * can be marked pending.
     */
    private suspend fun markFilterForUpdate(filterId: String, availableVersion: String) {
        val localFilter = localFilterDataSource.getFilterById(filterId) ?: return
        markFilterPending(localFilter, availableVersion)
    }

    // Helper data classes for sync results
    private data class EnabledFiltersSyncResult(
        val enabledFilterCount: Int, val updatesAvailable: Int, val failedFilters: List<String>
    ) {
        companion object {
            /**
             * The getter builds a new instance on each access. As a data class it still compares
             * equal by its fields.
             */
            val EMPTY get() = EnabledFiltersSyncResult(0, 0, emptyList())
        }
    }

    /**
     * Carries the catalog version stored by the success handler and the number of filters reported
     * to analytics.
     */
    private data class CatalogSyncResult(
        val version: String, val filterCount: Int
    )
}
