/*
 * Syncs the locally stored filter lists with a remote config and records analytics for each run.
 * syncFilters fetches the config on the IO dispatcher and passes the response to parseResponse,
 * which hands the filter list to parseConfig. parseConfig deletes stored filters that the config
 * no longer lists, then downloads new or changed ones through FileDownloader. Only when every step
 * succeeds are the active filters written out by FilterFiles and the last sync time stored.
 */
package com.melvelix.contentblocker.util

import android.content.Context
import com.melvelix.contentblocker.analytics.AnalyticsEvent
import com.melvelix.contentblocker.analytics.FirebaseReporter
import com.melvelix.contentblocker.db.FilterRepository
import com.melvelix.contentblocker.db.entity.FilterEntity
import com.melvelix.contentblocker.network.ConfigApi
import com.melvelix.contentblocker.network.entities.Filter
import com.melvelix.contentblocker.network.entities.FilterList
import java.io.IOException
import java.util.Arrays
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import retrofit2.Response
import timber.log.Timber

class IxlaVexHelper(
    private val configApi: ConfigApi,
    private val filtersRepository: FilterRepository,
    private val fileDownloader: FileDownloader,
    private val context: Context,
    private val sharedPrefHelper: SharedPreferenceHelper,
    private val firebaseReporter: FirebaseReporter) : CoroutineScope {

    private var job: Job = Job()

    /**
     * Combining the Default dispatcher with job means cancelling job cancels every coroutine
     * launched in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Returns true only when the config was fetched, had a body and a non-empty filter list, and
     * the download step reported success.
     */
    suspend fun syncFilters(reason: String): Boolean {
        return withContext(Dispatchers.IO) {
            firebaseReporter.logSyncStart(context)
            val sharedEventBuilder = AnalyticsEvent.AnalyticsEventBuilder("LIFE_CYCLE")
            sharedEventBuilder.addParam("item_id", "SyncFilters")
            sharedEventBuilder.addParam("item_name", "start_syncFilters")
            sharedEventBuilder.addParam("reason", reason)
            firebaseReporter.logEvent(sharedEventBuilder.build())
            val configCall = configApi.getFilterList(FilterFiles.getConfigUrl(context))
            var isSuccess = false
            try {
                // Retrofit's execute blocks the calling thread, so it runs inside the IO context
                // above.
                val response = configCall.execute()
                isSuccess = parseResponse(response)
            } catch (e: IOException) {
                // An IOException leaves isSuccess false. A non-2xx reply throws nothing here; it
                // reaches parseResponse with a null body.
                Timber.d(e)
            }
            firebaseReporter.logStatus("SyncFilters", "sync_complete_status:$isSuccess")
            // A failed sync returns early and skips both saving and cleanup.
            if (!isSuccess) return@withContext false
            // Re-reads the active filters after parseConfig has run. A null result skips saving
            // and cleanup, yet the method still returns true.
            val filterEntities = filtersRepository.getActiveFilters()
            filterEntities?.let {
                FilterFiles.saveFilters(context, it)
                FilterFiles.cleanup(context)
            }
            isSuccess
        }
    }

    /**
     * A null body, as Retrofit gives for error responses, yields false. The sync time is stored
     * only when parseConfig succeeds.
     */
    private suspend fun parseResponse(response: Response<FilterList>): Boolean {
        return response.body()?.let {
            val isSuccess = parseConfig(it)
            if (isSuccess)
                sharedPrefHelper.setLastSyncTime(System.currentTimeMillis())
            isSuccess

        } ?: kotlin.run { false }
    }

    /**
     * delete filters which isn't exists in config and download new ones
     */
    private suspend fun parseConfig(filterList: FilterList): Boolean {

        // Takes one snapshot of the stored filters so the delete and download steps compare
        // against the same state.
        val existingFilters = mutableListOf<FilterEntity>()
        filtersRepository.getActiveFilters()?.let { existingFilters.addAll(it) }

        val remoteFilters: List<Filter>? = filterList.filters
        // A missing or empty list fails the sync before any deletion, so a blank config cannot
        // wipe every stored filter.
        if (remoteFilters.isNullOrEmpty()) {
            Timber.d("Cannot get filter lists")
            return false
        }


        // coroutineScope returns only after its children finish, so deletion completes before the
        // download starts, and the awaits just collect finished results.
        val cleanupDatabase = coroutineScope {
            async { deleteLegacyFilters(existingFilters, remoteFilters) }
        }
        val downloadRemoteFilters = coroutineScope {
            async { downloadUpdatedFilters(existingFilters, remoteFilters) }
        }
        // The result comes from the download alone; deleteLegacyFilters returns nothing.
        val downloadResult = downloadRemoteFilters.await()
        cleanupDatabase.await()
        return downloadResult

    }

    /**
     * delete filters which isn't in config file (backed)
     */
    private suspend fun deleteLegacyFilters(existingFilters: List<FilterEntity>, remoteFilters: List<Filter>) {
        // HashSet.add returns false for an id already seen, so the filter keeps only the first
        // entry with each id.
        val uniqueFilters = HashSet<String>()
        val filtersFromConfigListDuplicateFree =
            remoteFilters.filter { filter -> uniqueFilters.add(filter.filterId) }.toList()
        val currentFilterIds = filtersFromConfigListDuplicateFree.map { it.filterId }
        // Deletes each stored filter whose id is absent from the config. For example, with A and B
        // stored and A and C in the config, B is deleted.
        existingFilters
            .filter { !currentFilterIds.contains(it.filterId) }
            .also { Timber.i("Deleted filter lists that are not in the config: %s", Arrays.toString(it.toTypedArray())) }
            .forEach { filtersRepository.deleteFilters(it) }
    }

    /**
     * download all updated filters
     * @return true if there is nothing to download, else the result of downloading
     */
    private suspend fun downloadUpdatedFilters(existingFilters: List<FilterEntity>, remoteFilters: List<Filter>): Boolean {
        val remoteFiltersList = getFiltersToDownload(existingFilters, remoteFilters)
        // An empty set counts as success without calling the downloader.
        if (remoteFiltersList.isEmpty()) {
            Timber.i("No filters to download")
            return true
        }
        return fileDownloader.downloadFiles(remoteFiltersList, context)
    }

    /**
     * Compares the current list of filters with the one that came from the config
     * and collects the new or changed filters.
     *
     * @param existingFilters Current filters stored in db.
     * @param remoteFilters New filters (from the config)
     * @return The filters that need to be downloaded.
     */
    private fun getFiltersToDownload(existingFilters: List<FilterEntity>, remoteFilters: List<Filter>): Set<Filter> {
        val filtersToDownload: MutableSet<Filter> = mutableSetOf()

        Timber.i("Existing filter from db: %s", Arrays.toString(existingFilters.toTypedArray()))

        for (remoteFilter in remoteFilters) {

            // Linear search; the first stored entity with a matching id is used.
            var existingFilter: FilterEntity? = null // the same filter as remote filter
            for (filterEntity: FilterEntity in existingFilters) {
                if (filterEntity.filterId == remoteFilter.filterId) {
                    existingFilter = filterEntity
                    break
                }
            }

            if (existingFilter != null) {
                // Any version difference, not only a higher remote version, triggers a download.
                // For example, A at version 3 stored and version 2 in the config is downloaded
                // again.
                if (existingFilter.version != remoteFilter.version) {
                    filtersToDownload.add(remoteFilter)
                    continue
                }
                Timber.i("Filter %s already exists", remoteFilter.fileName)
            } else {
                Timber.d("Adding new filter file: %s", remoteFilter.fileName)
                filtersToDownload.add(remoteFilter)
            }
        }

        return filtersToDownload
    }

    companion object SyncReason
}
