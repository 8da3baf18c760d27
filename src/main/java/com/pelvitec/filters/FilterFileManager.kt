/*
 * Builds filters.txt in the cache directory by appending, in list order, the stored file of each
 * filter that is enabled and downloaded. The filter list is the first value of the download-status
 * flow, so the file reflects a snapshot taken at call time. Each run truncates and rewrites the
 * file. A filter whose stored file is missing is skipped with a warning, and IO errors are logged
 * and rethrown.
 */
package com.pelvitec.filters

import android.content.Context
import com.pelvitec.ixlavex.IxlaVexManager
import com.pelvitec.ixlavex.internal.repository.models.FilterDownloadStatus
import app.filter.LocalFilter
import logging.Logger
import kotlinx.coroutines.flow.first
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

@Throws(IOException::class)
suspend fun createCombinedFilterFile(context: Context, syncManager: IxlaVexManager) {
    val cacheDir: File = context.cacheDir
    val file: File = File(cacheDir, "filters.txt")
    val filters: List<LocalFilter> = try {
        // first() suspends until the flow emits once and then stops collecting.
        syncManager.observeDownloadStatus().first()
    } catch (e: IOException) {
        Logger.exception(e, "Failed to create merged filter file")
        throw e
    }

    val onlyEnabledFilters: List<LocalFilter> = filters
        .filter { filter: LocalFilter ->
            filter.enabled && filter.downloadStatus === FilterDownloadStatus.DOWNLOADED
        }

    try {
        // append = false truncates the file, so filters disabled since the last run drop out of
        // it.
        FileOutputStream(file, false).use { fos ->
            Logger.verbose("Creating combined filter file with ${onlyEnabledFilters.size} filters")

            for (filter in onlyEnabledFilters) {
                // Each filter's content is read from a file named by its id inside the directory
                // returned by getDir("filters").
                val filterFile = File(context.getDir("filters", Context.MODE_PRIVATE), filter.id)
                if (filterFile.exists()) {
                    Logger.verbose("Adding filter ${filter.id} from ${filterFile.absolutePath}")
                    FileInputStream(filterFile).use { fis ->
                        fis.copyTo(fos)
                    }
                } else {
                    Logger.warn("Filter file not found for ${filter.id}: ${filterFile.absolutePath}")
                }
            }

            Logger.debug("Combined filter file created successfully with ${onlyEnabledFilters.size} filters")
        }
    } catch (e: IOException) {
        Logger.exception(e, "Failed to create merged filter file")
        throw e
    }
}

/**
 * This must match the path written by createCombinedFilterFile. If cacheDir is null, File treats
 * the name as a relative path.
 */
fun getFilterFile(cacheDir: File?): File = File(cacheDir, "filters.txt")
