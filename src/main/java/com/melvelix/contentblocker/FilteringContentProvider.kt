/*
 * Serves a prebuilt filter file to other apps through openFile, while every query, insert, update
 * and delete call is a no-op. When the file is missing, openFile asks LoadFiltersService for a
 * sync and also builds the file at once from a bundled source, so the caller gets a readable file
 * right away. When the file exists, it is returned read-only, and afterwards a sync starts if the
 * last one is over a day old. Both sync paths send the same boolean extra and differ only in their
 * reason string.
 */
package com.melvelix.contentblocker

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.content.ContextCompat
import com.melvelix.contentblocker.service.LoadFiltersService
import filter.FilterFiles
import filter.FilterRules
import org.koin.android.ext.android.inject
import preferences.DnsPreferences
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.TimeUnit
import timber.log.Timber

class FilteringContentProvider : ContentProvider() {
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int = 0

    /**
     * Returns false only when the provider has no context. It parses "filters.esy" and writes the
     * result to "exp_filter.txt", the same path openFile opens.
     */
    private fun prepareFilterFiles(): Boolean = context?.let { context ->
        FilterFiles.initialize(context)
        FilterFiles.writeFilters(
            FilterRules.parse(FilterFiles.getSourcePath(context, "filters.esy")),
            FilterFiles.getFilePath(context, "exp_filter.txt"),
        )
        true
    } ?: false

    /**
     * Starts a foreground sync tagged "browser_init_sync" and does nothing if there is no context.
     */
    private fun requestInitialSync() {
        context?.let { context ->
            ContextCompat.startForegroundService(
                context,
                Intent(context, LoadFiltersService::class.java).apply {
                    putExtra("sync_filters_extra", true)
                    putExtra("sync_reason", "browser_init_sync")
                },
            )
        }
    }

    // Starts a filter sync when the last one is more than a day old.
    private fun forceSyncIfStale() {
        // The Koin delegate is resolved only when the preferences are first read on the next line.
        val syncState: DnsPreferences by inject()
        // For example, a last sync 25 hours ago gives an age above 86,400,000 ms, so a sync
        // starts. At 23 hours, nothing happens.
        val age = System.currentTimeMillis() - syncState.getLastSyncTime()
        if (age > TimeUnit.DAYS.toMillis(1)) {
            context?.let { ctx ->
                ContextCompat.startForegroundService(
                    ctx,
                    Intent(ctx, LoadFiltersService::class.java).apply {
                        putExtra("sync_filters_extra", true)
                        putExtra("sync_reason", "browser_init_force_sync")
                    },
                )
            }
        }
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        // The stale check is skipped once the missing filter file is being rebuilt here.
        var checkStaleSync = true
        // The finally block runs after the return value is computed, so the stale check follows
        // opening the file. It also runs when opening throws or when there is no context.
        try {
            Timber.d("openFile uri: %s", uri)
            val context = context ?: return null
            val filterFile = File(FilterFiles.getFilePath(context, "exp_filter.txt"))
            if (!filterFile.exists()) {
                Timber.i("The filter file is not found, start loading")
                // The service sync and the local build both run. The descriptor returned comes
                // from the locally built file, not from the service.
                requestInitialSync()
                checkStaleSync = false
                // Context is known to be non-null here, so prepareFilterFiles reaches the
                // parse-and-write step.
                return if (prepareFilterFiles()) {
                    ParcelFileDescriptor.open(filterFile, ParcelFileDescriptor.MODE_READ_ONLY)
                } else {
                    null
                }
            }

            Timber.d("Returning filter file to the browser")
            return ParcelFileDescriptor.open(filterFile, ParcelFileDescriptor.MODE_READ_ONLY)
        } finally {
            if (checkStaleSync) {
                forceSyncIfStale()
            }
        }
    }
}
