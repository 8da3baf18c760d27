package storage

import android.content.Context
import com.pelvitec.ixlavex.AnalyticsTracker
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps the downloaded filter lists, one file a filter named by its id, in the app's private
 * "filters" directory, where the browser's combined filter file is built from.
 */
class FilterStorage(
    private val context: Context,
    private val analytics: AnalyticsTracker?
) {
    /** Copies the downloaded file over the filter's stored one and returns the stored path. */
    suspend fun store(id: String, file: File): String = withContext(Dispatchers.IO) {
        try {
            file.copyTo(File(context.getDir("filters", Context.MODE_PRIVATE), id), overwrite = true).absolutePath
        } catch (e: Exception) {
            analytics?.logError(e, mapOf("operation" to "filter_store", "filter_id" to id))
            throw e
        }
    }
}
