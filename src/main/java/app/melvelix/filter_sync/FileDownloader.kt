/*
 * Downloads filter files over HTTP into the app's filters directory and records each successful
 * one in the filter repository. downloadFiles runs on the IO dispatcher and hands each filter in
 * turn to downloadFile. That method writes the response body to a file named after the filter,
 * then saveFileToDatabase checks the locales, saves the mapped entity and reports the outcome. A
 * filter counts as failed on a non-success status or a null body, and then it is not saved.
 */
package app.melvelix.filter_sync

import android.content.Context
import config.Filter
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import analytics.FirebaseReporter
import repository.FilterRepositoryApi
import java.io.File
import java.io.FileOutputStream

class FileDownloader(
    private val filterRepository: FilterRepositoryApi,
    private val firebaseReporter: FirebaseReporter
) {

    /**
     * Returns true only if every filter succeeded, and true for an empty set.
     */
    suspend fun downloadFiles(filters: Set<Filter>, context: Context) = withContext(Dispatchers.IO) {
        var allSuccess = true

        // Every filter is downloaded, even after an earlier one failed
        for (filter in filters) {
            if (!downloadFile(filter, context)) {
                allSuccess = false
            }
        }

        allSuccess
    }

    private suspend fun downloadFile(filter: Filter, context: Context): Boolean {
        val client = OkHttpClient()
        val request = Request.Builder().url(filter.source.location.url).build()

        // An IOException from execute is not turned into false; it propagates out of
        // downloadFiles.
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            return false
        }

        val responseBody = response.body ?: return false

        val dir = File(context.filesDir, "filters")
        if (!dir.exists()) {
            dir.mkdir()
        }

        // With append set to false, any earlier copy is truncated, so a re-download replaces the
        // file.
        val outputStream = FileOutputStream(File(dir, filter.fileName), false)

        outputStream.use {
            // The whole body is read into memory before it is written.
            val bytes = responseBody.bytes()
            outputStream.write(bytes)
            outputStream.flush()
        }

        saveFileToDatabase(filter)

        return true
    }

    private fun hasMatchingLocale(filter: Filter): Boolean {
        Logger.debug("Filter name: %s, locales: %s", filter.name, filter.locales.toTypedArray().contentToString())

        // A filter marked "any" applies to every locale
        when {
            filter.locales.contains("any") -> return true
            else -> {
                val availableLocales = LocaleRegistry.getAvailableLocales()
                // Otherwise true when at least one listed locale is among those LocaleRegistry
                // reports; an empty locale list gives false.
                return filter.locales.any { locale -> availableLocales.contains(locale) }
            }
        }
    }

    private suspend fun saveFileToDatabase(filter: Filter) {
        Logger.debug("saveFileToDatabase filter: %s", filter.name)
        val isLocale = hasMatchingLocale(filter)
        val filterEntity = FilterMapper.map(filter, isLocale)
        val isAdded = filterRepository.saveFilter(filterEntity)
        firebaseReporter.logFilterSaved(filter.name, isAdded, filter.version)
    }
}
