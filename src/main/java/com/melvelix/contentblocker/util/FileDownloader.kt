/*
 * Downloads each filter's file over HTTP into a "filters" folder under the app's files directory,
 * then saves the filter through the repository and reports the result to analytics. downloadFiles
 * runs on the IO dispatcher and calls downloadFile once per filter. A file is written only after a
 * successful response, a non-null body and a path check, and only a written file reaches
 * saveFileToDatabase. The saved entity's enabled flag comes from matching the filter's locales
 * against the device locales.
 */
package com.melvelix.contentblocker.util

import android.content.Context
import com.melvelix.contentblocker.analytics.FirebaseReporter
import com.melvelix.contentblocker.db.FilterRepository
import com.melvelix.contentblocker.network.entities.Filter
import java.io.File
import java.io.FileOutputStream
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Class for downloading required files.
 * */
class FileDownloader(
    private val filterRepository: FilterRepository,
    private val firebaseReporter: FirebaseReporter
) {

    /**
     * Download required files (filters).
     *
     * @param filters Set of filter files to be downloaded
     * @return True if succeed download all files, otherwise false
     * */
    suspend fun downloadFiles(
        filters: Set<Filter>,
        context: Context
    ): Boolean = withContext(Dispatchers.IO) {
        var result = true
        for (filter in filters) {
            // A failed filter does not stop the loop, so later filters are still tried and the
            // overall result is false.
            if (!downloadFile(filter, context))
                result = false
        }
        result
    }

    private suspend fun downloadFile(filter: Filter, context: Context): Boolean {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(filter.links.file.url)
            .build()
        // execute blocks and throws on network failure, which ends the whole batch instead of
        // returning false.
        val response = client.newCall(request).execute()

        if (!response.isSuccessful) {
            response.close()
            return false
        }
        val body = response.body ?: return false
        val filesFolder = File(context.filesDir, "filters")
        if (!filesFolder.exists())
            filesFolder.mkdir()
        val file = File(filesFolder, filter.fileName)
        // Rejects names that resolve outside the folder, e.g. "../x" resolves beside "filters".
        // The trailing separator keeps a sibling such as "filters2" from passing the prefix test.
        if (!file.canonicalPath.startsWith(filesFolder.canonicalPath + File.separator)) {
            Timber.w("Filter file name outside filters folder: %s", filter.fileName)
            response.close()
            return false
        }
        // Passing false overwrites any earlier copy instead of appending, and the whole body is
        // read into memory at once.
        FileOutputStream(file, false).use { fos ->
            fos.write(body.bytes())
            fos.flush()
        }
        saveFileToDatabase(filter)
        return true
    }

    private suspend fun saveFileToDatabase(filter: Filter) {
        Timber.d("saveFileToDatabase filter: %s", filter.name)
        val filterEntity = toEntity(filter, isFilterEnabledForLocale(filter))
        val success = filterRepository.saveFilter(filterEntity)
        firebaseReporter.logFilterDownload(filter.name, success, filter.source)
    }

    private fun isFilterEnabledForLocale(filter: Filter): Boolean {
        Timber.d("Filter name: %s, locales: %s", filter.name, Arrays.toString(filter.locales.toTypedArray()))
        // Filters marked for any locale are always enabled.
        if (!filter.locales.contains("any")) {
            val deviceLocales = getDeviceLocales()
            // Enabled if any filter locale is among the device locales, e.g. filter [de, fr] with
            // device [fr] gives true.
            if (!filter.locales.any { pref -> deviceLocales.contains(pref) }) {
                return false
            }
        }
        return true
    }
}
