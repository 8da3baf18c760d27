/*
 * Synchronises locally stored filter lists with a remotely fetched configuration. syncFilters
 * requests the config on the IO dispatcher and hands the response to parseResponse and then
 * parseConfig. parseConfig reads the filters already in the repository, deletes those whose ids
 * the config no longer lists, and downloads entries that are new or whose version differs. A
 * successful pass records the sync time, reapplies the stored filters through FilterUtils and
 * sends analytics events around the run.
 */
package app.melvelix.filter_sync

import android.content.Context
import request.ConfigRequestBuilder
import api.ConfigApi
import config.Filter
import config.FilterList
import util.FilterUtils
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import retrofit2.Response
import app.analytics.AnalyticsEvent
import analytics.FirebaseReporter
import repository.FilterRepositoryApi
import preferences.DnsPreferences
import java.io.IOException
import kotlin.coroutines.CoroutineContext

class IxlaVexHelper(
    private val configApi: ConfigApi,
    private val filtersRepository: FilterRepositoryApi,
    private val fileDownloader: FileDownloader,
    private val context: Context,
    private val preferences: DnsPreferences,
    private val firebaseReporter: FirebaseReporter
) : CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * With a SupervisorJob, a failing child coroutine in this scope does not cancel its siblings.
     */
    private val job = SupervisorJob()

    private suspend fun deleteLegacyFilters(
        existingFilters: List<model.Filter>,
        configFilters: List<Filter>
    ) {
        // get all ids from configuration (distinct)
        val configIds = configFilters.distinctBy { it.id }.map { it.id }
        // current filters that are not in config
        val legacyFilters = existingFilters.filter { !configIds.contains(it.id) }
        Logger.info(
            "Deleted filter lists that are not in the config: %s",
            legacyFilters.toString()
        )
        // delete legacy filters
        for (filter in legacyFilters) {
            filtersRepository.delete(filter)
        }
    }

    private suspend fun downloadRemoteFilters(
        existingFilters: List<model.Filter>,
        configFilters: List<Filter>
    ): Boolean {
        val filtersToUpdate = getFiltersToDownload(existingFilters, configFilters)
        if (filtersToUpdate.isEmpty()) {
            Logger.info("No filters to download")
            // An empty set counts as success, so an unchanged config still lets the sync complete.
            return true
        }
        // The downloader's Boolean becomes the overall sync result.
        return fileDownloader.downloadFiles(filtersToUpdate, context)
    }

    private fun getFiltersToDownload(
        existingFilters: List<model.Filter>,
        configFilters: List<Filter>
    ): Set<Filter> {
        // A LinkedHashSet keeps config order and drops entries equal under Filter's equality.
        val filtersToDownload = LinkedHashSet<Filter>()
        Logger.info("Existing filter from db: %s", existingFilters.toString())
        // find new filters to download
        for (c in configFilters) {
            // find filter by id
            val f = existingFilters.firstOrNull { it.id == c.id }
            if (f != null) {
                // Any version mismatch triggers a download, including a lower config version. For
                // example, db {A v1, B v2} and config {A v1, B v3, C v1} yield {B, C}.
                if (f.version != c.version) {
                    filtersToDownload.add(c)
                } else {
                    Logger.info("Filter %s already exists", c.name)
                }
            } else {
                Logger.debug("Adding new filter file: %s", c.name)
                filtersToDownload.add(c)
            }
        }
        return filtersToDownload
    }

    /**
     * compare the filter list from the server to the current filter list in db.
     * remove filters that are not in the config.
     * if there are new or changed filters, download and save them to db
     */
    private suspend fun parseConfig(filterList: FilterList): Boolean {
        // get existing filter from db
        val localFilters = ArrayList<model.Filter>()
        val dbFilters = filtersRepository.getAllFilters()
        // A null result from the repository is treated like an empty database, so every config
        // filter is downloaded.
        if (dbFilters != null) {
            localFilters.addAll(dbFilters)
        }

        // get config list of filter
        val remoteFilters = filterList.filters
        // A missing or empty config list fails the sync before anything is deleted.
        if (remoteFilters == null || remoteFilters.isEmpty()) {
            Logger.warn("Cannot get filter lists")
            return false
        }

        // coroutineScope returns only after its async child finishes, so deletion completes before
        // the download block below starts, and both awaits just read stored results.
        val cleanupDatabase = coroutineScope {
            async {
                deleteLegacyFilters(localFilters, remoteFilters)
            }
        }
        // get all files that need to download
        val ixlaVexTask = coroutineScope {
            async {
                downloadRemoteFilters(localFilters, remoteFilters)
            }
        }
        // Only the download outcome decides success; an exception thrown during deletion
        // propagates instead.
        val fullSuccess = ixlaVexTask.await()
        cleanupDatabase.await()
        return fullSuccess
    }

    private suspend fun parseResponse(response: Response<FilterList>): Boolean {
        val filterList = response.body()
        // A missing body, as with an error response, fails the sync and leaves the last sync time
        // untouched.
        if (filterList == null) {
            return false
        }
        val status = parseConfig(filterList)
        if (status) {
            preferences.saveLastSyncTime(System.currentTimeMillis())
        }
        return status
    }


    suspend fun syncFilters(reason: String): Boolean = withContext(Dispatchers.IO) {
        var syncCompleted = false
        firebaseReporter.init(context)
        val startEvent = AnalyticsEvent.Builder("LIFE_CYCLE")
            .addParam("item_id", "SyncFilters")
            .addParam("item_name", "start_syncFilters")
            .addParam("reason", reason)
            .build()
        firebaseReporter.logEvent(startEvent)
        val request = configApi.fetchConfig(ConfigRequestBuilder.build(context))
        try {
            // execute blocks the thread, which is why the function switches to Dispatchers.IO.
            val response = request.execute()
            syncCompleted = parseResponse(response)
        } catch (e: IOException) {
            // network-related errors
            Logger.error(e, "Config request failed")
        }
        firebaseReporter.logStatus(
            "SyncFilters",
            "sync_complete_status:${syncCompleted}"
        )
        if (syncCompleted) {
            // The database is read again so that FilterUtils sees the filters as stored after
            // deletion and download. If it returns null, the update is skipped but true is still
            // returned.
            val filterList = filtersRepository.getAllFilters()
            filterList?.let {
                FilterUtils.update(context, it)
                FilterUtils.notifyChanged(context)
            }
        } else {
            return@withContext false
        }
        return@withContext true
    }

    companion object
}
