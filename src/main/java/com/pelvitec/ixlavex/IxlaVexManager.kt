package com.pelvitec.ixlavex

import android.content.Context
import androidx.room.Room
import converters.FilterConverters
import converters.ListConverter
import storage.FilterStorage
import kotlinx.coroutines.flow.Flow
import logging.Logger
import app.filter.FilterMetadata as Filter
import app.filter.LocalFilter
import syncstate.SyncState
import app.ixlavex.SyncScheduler
import com.pelvitec.ixlavex.internal.database.ConfigurationRepository
import com.pelvitec.ixlavex.internal.database.FilterDatabase
import com.pelvitec.ixlavex.internal.database.FilterLocalDataSource
import com.pelvitec.ixlavex.internal.database.FilterRepository
import com.pelvitec.ixlavex.internal.database.SyncMetadataRepository
import com.pelvitec.ixlavex.internal.managers.FilterFileManager
import com.pelvitec.ixlavex.internal.network.HttpFilterApiClient
import com.pelvitec.ixlavex.internal.network.http.HTTPWebClient
import com.pelvitec.ixlavex.internal.repository.FilterRepositoryImpl
import com.pelvitec.ixlavex.internal.repository.models.FilterDownloadStatus

/**
 * Thread-safe singleton that handles:
 * - Filter catalog synchronization
 * - Local filter file storage and management
 * - Filter file downloads
 *
 * Call setup() with a SyncConfig before any other operation, then use getInstance()
 * for all filter operations.
 */
class IxlaVexManager private constructor() {
    /**
     * Set true only as the last step of setup, after repository is assigned. So once
     * checkInitialized passes, the lateinit fields are safe to read. Volatile, since
     * checkInitialized reads it without the lock.
     */
    @Volatile
    private var initialized = false
    private lateinit var syncConfig: SyncConfig
    private lateinit var repository: FilterRepositoryImpl
    private var callback: AnalyticsTracker? = null

    companion object {
        /**
         * Volatile so the lock-free first read in getInstance sees an instance that another thread
         * published inside the lock.
         */
        @Volatile
        private var instance: IxlaVexManager? = null

        /**
         * Synchronized singleton access.
         * Creates the instance on first use.
         */
        fun getInstance(): IxlaVexManager {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance. The inner return exits getInstance directly.
            return instance ?: synchronized(this) {
                return instance ?: IxlaVexManager().also {
                    instance = it
                }
            }
        }
    }

    /**
     * Central initialization method that configures the entire filter sync system.
     *
     * Must be called before any other operations are performed. Later calls are ignored.
     *
     * @param context The context used for initializing database, network, and file storage components.
     * @param config The configuration parameters needed to set up the filter sync system.
     * @param callback Optional tracker for filter sync events.
     */
    @Synchronized
    fun setup(
        context: Context,
        config: SyncConfig,
        callback: AnalyticsTracker? = null
    ) {
        // Only the first successful setup takes effect. A later call with a different config or
        // callback changes nothing.
        if (initialized) return

        this.syncConfig = config
        this.callback = callback
        // Components built here get the application context rather than the caller's, which may be
        // short-lived.
        val appContext = context.applicationContext

        // Create database and repositories
        val database = Room.databaseBuilder(appContext, FilterDatabase::class.java, "filters")
            .fallbackToDestructiveMigration()
            .addTypeConverter(ListConverter())
            .addTypeConverter(FilterConverters())
            .build()

        // Create core components
        val httpClient = HTTPWebClient(config.clientId, config.clientVersion, callback)
        // All four repositories share the single database instance built above.
        val databaseRepository = FilterRepository(database)
        val localDataSource = FilterLocalDataSource(database)
        val configurationRepository = ConfigurationRepository(database)
        val syncMetadataRepository = SyncMetadataRepository(database)
        val filterApiClient = HttpFilterApiClient(httpClient, config.baseUrl)
        val filterStorage = FilterStorage(appContext, callback)
        val fileManager = FilterFileManager(
            databaseRepository,
            localDataSource,
            filterApiClient,
            filterStorage,
            callback
        )

        // Create repository with required dependencies
        repository = FilterRepositoryImpl(
            databaseRepository,
            localDataSource,
            configurationRepository,
            syncMetadataRepository,
            filterApiClient,
            fileManager,
            callback,
            syncConfig.clientType
        )

        // If any constructor above throws, this line is never reached, initialized stays false,
        // and setup can be called again.
        initialized = true
    }

    /** Throws IllegalStateException if accessed before setup() is called */
    private fun checkInitialized() {
        if (!initialized) {
            // Thrown synchronously, before any suspension, by every public operation except setup.
            throw IllegalStateException("IxlaVexManager not initialized. Call initialize() first.")
        }
    }

    /**
     * Downloads the files of enabled filters that are not downloaded, failed, or pending an update.
     */
    private suspend fun downloadEnabledFilters() {
        val localFilters = repository.getLocalFilters()
        // Disabled filters are skipped even if their files are missing or stale.
        val enabledFilters = localFilters.filter { it.enabled }

        // Example: enabled A DOWNLOADED, B FAILED, C PENDING_UPDATE gives [B, C].
        val filtersToDownload = enabledFilters.filter { filter ->
            when (filter.downloadStatus) {
                FilterDownloadStatus.NOT_DOWNLOADED,
                FilterDownloadStatus.FAILED,
                FilterDownloadStatus.PENDING_UPDATE -> true
                else -> false
            }
        }.map { it.id }

        // With nothing to fetch, updateFilterFiles is not called at all.
        if (filtersToDownload.isNotEmpty()) {
            repository.updateFilterFiles(filtersToDownload)
        }
    }

    /** Disable the given filter. */
    suspend fun disableFilter(id: String) {
        checkInitialized()
        // Only disables the filter; no files are fetched or refreshed.
        repository.disableFilter(id)
    }

    /** Update the files of a single filter. */
    suspend fun syncFilter(id: String) {
        checkInitialized()
        repository.updateFilterFiles(listOf(id))
    }

    /** Enable a filter and synchronize its files. */
    suspend fun enableFilter(id: String) {
        checkInitialized()
        repository.enableFilter(id)
        repository.updateFilterFiles(listOf(id))
    }

    /**
     * Initializes the filter sync manager and optionally syncs filters and schedules recurring sync operations.
     *
     * @param context The context to use to create the worker
     * @param refresh Whether to force a refresh of all filters from the server
     * @param autoSchedule Whether to schedule the initialization worker if initialization is not yet complete
     */
    suspend fun initialize(
        context: Context,
        refresh: Boolean = false,
        autoSchedule: Boolean = false,
    ) {
        checkInitialized()

        // Runs on every initialize call, independent of refresh and autoSchedule.
        if (syncConfig.enableBackgroundSync) {
            scheduleInitializationWorker(context)
        }

        // If refresh is requested, force a full sync
        if (refresh) {
            Logger.info("Forcing filter sync refresh on initialization")
            // Runs before the completeness check below, so a refresh that downloads a recommended
            // filter can make that check pass and skip scheduling.
            refreshAllFilterInfo()
        }

        if (autoSchedule) {
            // Both the refresh and the initialization worker are driven by the same syncConfig
            // given to setup.
            if (!isInitializationComplete()) {
                Logger.info("Initialization not complete, scheduling initialization worker")
                SyncScheduler(syncConfig).scheduleFilterInitialization(context)
                return
            }
        }
    }

    /**
     * Checks whether the filters recommended by the configuration are available locally.
     *
     * @return True if there is no recommended filter or at least one of them is enabled and downloaded,
     * false if no configuration exists or none of them is ready
     */
    internal suspend fun isInitializationComplete(): Boolean {
        // Check if configuration exists
        val configuration = repository.getConfiguration(syncConfig.clientType) ?: return false

        // Read the set of filter IDs that should be enabled from configuration
        val filterIds = configuration.filterIds

        // If configuration has no recommended filters, then initialization is complete
        if (filterIds.isEmpty()) return true

        // Get all local filters to check their download status
        val localFilters = repository.getLocalFilters()

        // Count filters that are recommended by config AND enabled AND downloaded
        // This tells us how many already-synced recommended filters exist on device
        val enabledRecommended = localFilters.count { it.id in filterIds && it.enabled && it.downloadStatus == FilterDownloadStatus.DOWNLOADED }

        // If we found any local filters that are enabled, downloaded and recommended,
        // we consider initialization complete
        return enabledRecommended > 0
    }

    /** Observe all known filters. */
    fun observeFilters(): Flow<List<Filter>> {
        // The check runs when the flow is requested, not when it is collected.
        checkInitialized()
        return repository.observeAllFilters()
    }

    /** Observe local filters. */
    fun observeDownloadStatus(): Flow<List<LocalFilter>> {
        checkInitialized()
        return repository.observeLocalFilters()
    }

    /** Observe recommended filters. */
    fun observeRecommendedFilters(): Flow<List<Filter>> {
        checkInitialized()
        return repository.observeRecommendedFilters()
    }

    /** Observe update/sync state. */
    fun observeUpdates(): Flow<SyncState> {
        checkInitialized()
        return repository.observeSyncState()
    }

    /** Perform a full configuration + catalog + enabled filter sync */
    suspend fun refreshAllFilterInfo() {
        // Configuration is synced before the catalog and enabled filters, and downloads come last.
        // downloadEnabledFilters reads local filters only after all syncs return, so it sees the
        // statuses they leave.
        checkInitialized()

        // Sync configuration first
        repository.syncConfiguration()

        // Sync catalog
        repository.syncFilterCatalog()

        // Sync enabled filters
        repository.syncEnabledFilters()

        // Download any enabled filters that haven't been downloaded yet
        downloadEnabledFilters()

        // Reached only if every step returns normally. An exception from any step propagates and
        // skips this event.
        callback?.trackEvent("full_sync_completed", mapOf("client_type" to syncConfig.clientType))
    }

    /** Synchronizes configuration and enabled filters, then downloads pending filter files */
    suspend fun refreshConfigAndEnabledFilters() {
        // Same as refreshAllFilterInfo but without the catalog sync.
        checkInitialized()

        // Sync configuration only
        repository.syncConfiguration()

        // Sync enabled filters
        repository.syncEnabledFilters()

        // Download changes
        downloadEnabledFilters()

        // Track minimal sync
        callback?.trackEvent("minimal_sync_completed", mapOf("client_type" to syncConfig.clientType))
    }

    /** Update enabled filters and download any pending files. */
    suspend fun updateEnabledFilters() {
        checkInitialized()
        repository.syncEnabledFilters()
        downloadEnabledFilters()
    }

    /**
     * Schedules both the filter update and the configuration update through one SyncScheduler
     * built from syncConfig.
     */
    private fun scheduleInitializationWorker(context: Context) {
        val scheduler = SyncScheduler(syncConfig)
        scheduler.scheduleFilterUpdate(context)
        scheduler.scheduleConfigurationUpdate(context)
    }
}
