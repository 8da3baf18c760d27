/*
 * Gives other apps the merged filter list as a read-only file through a content provider. Every
 * other provider operation does nothing and returns null or 0. Each openFile call first rebuilds
 * filters.txt in the cache directory from the sync manager's current state, blocking the calling
 * thread until that finishes, and then opens that file. Any failure is logged and reported to the
 * caller as a null descriptor.
 */
package com.pelvitec.filters

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.pelvitec.ixlavex.IxlaVexManager
import logging.Logger
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.FileNotFoundException

class FilterContentProvider :
    ContentProvider(),
    KoinComponent {
    private val syncManager: IxlaVexManager by inject()

    override fun onCreate(): Boolean = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun getType(uri: Uri): String? = null

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        Logger.debug("Open file $uri $mode")
        return try {
            // runBlocking is needed because createCombinedFilterFile suspends, while openFile must
            // return a result synchronously.
            runBlocking {
                createCombinedFilterFile(context!!, syncManager)

                // getFilterFile yields the same cacheDir/filters.txt path that
                // createCombinedFilterFile has just written.
                val file = getFilterFile(context?.cacheDir)
                if (file.exists()) {
                    Logger.debug("Return filters file ${file.name} location: ${file.absolutePath}")
                    ParcelFileDescriptor.open(
                        file,
                        ParcelFileDescriptor.MODE_READ_ONLY
                    )
                } else {
                    Logger.error("Failed to read the filter file")
                    // This exception is caught below, so the caller receives null rather than the
                    // exception.
                    throw FileNotFoundException("Combined filter file not found")
                }
            }
        } catch (e: Exception) {
            Logger.exception(e, "Failed to open filter file")
            null
        }
    }
}
