/*
 * Downloads filter files one id at a time and keeps each filter's stored record and analytics
 * events in step with the result. downloadFilterFiles checks the ids and calls downloadFilter for
 * each one. downloadFilter skips any filter whose record is already DOWNLOADED at the metadata's
 * version. Otherwise performDownload marks the record DOWNLOADING and fetches into a temp file.
 * completeDownload then stores the file and saves an updated record, or the failure handlers mark
 * it FAILED and send a failure event.
 */
package com.pelvitec.ixlavex.internal.managers

import com.pelvitec.ixlavex.AnalyticsTracker
import com.pelvitec.ixlavex.internal.database.FilterLocalDataSource
import com.pelvitec.ixlavex.internal.database.FilterRepository
import com.pelvitec.ixlavex.internal.network.FilterApiClient
import com.pelvitec.ixlavex.internal.repository.models.FilterDownloadStatus
import entities.FilterMetadataEntity
import entities.LocalFilterEntity
import logging.Logger
import mappers.FilterMetadataMapper
import app.filter.FilterMetadata
import storage.FilterStorage
import java.io.File

/**
 * localFilterDataSource holds the downloaded-filter records (LocalFilterEntity), while
 * filterLocalDataSource supplies the FilterMetadataEntity with version and downloadUrl.
 */
internal class FilterFileManager(
    private val localFilterDataSource: FilterRepository,
    private val filterLocalDataSource: FilterLocalDataSource,
    private val filterApiClient: FilterApiClient,
    private val filterStorage: FilterStorage,
    private val analytics: AnalyticsTracker?
) {
    private fun createTempFile(filterId: String): File {
        // For id "abc" this yields a name like filter_abc_<random>.tmp in the default temp
        // directory.
        return File.createTempFile("filter_${filterId}_", ".tmp")
    }

    private suspend fun downloadFilter(filterId: String) {
        val startTime = System.currentTimeMillis()
        try {
            // A null record is allowed here and means the filter was never saved locally; only
            // missing metadata stops the download.
            val localFilter = localFilterDataSource.getFilterById(filterId)
            val metadata = filterLocalDataSource.getFilterById(filterId)
                ?: return reportFailure(filterId, IllegalStateException("Filter metadata not found"))

            if (isUpToDate(localFilter, metadata)) {
                Logger.info("Filter $filterId already up-to-date")
                return
            }

            // This path sends a failure event only and leaves the stored status unchanged.
            if (metadata.downloadUrl.isBlank()) {
                return reportFailure(filterId, IllegalStateException("No download URL"))
            }

            performDownload(filterId, FilterMetadataMapper.toDomain(metadata), localFilter, startTime)
        } catch (e: Exception) {
            handleDownloadFailure(filterId, e)
        }
    }

    private suspend fun performDownload(
        filterId: String,
        metadata: FilterMetadata,
        localFilter: LocalFilterEntity?,
        startTime: Long
    ) {
        // For a filter with no record this writes nothing, so a first download has no DOWNLOADING
        // entry.
        updateStatus(
            localFilter,
            FilterDownloadStatus.DOWNLOADING
        )
        val file = createTempFile(filterId)

        // The temp file is always removed, whatever the outcome of the download.
        try {
            val result = filterApiClient.download(metadata.downloadUrl, file)
            // A failed Result and a thrown exception both end in handleDownloadFailure.
            if (result.isSuccess) {
                completeDownload(filterId, metadata, localFilter, file, startTime)
            } else {
                val error = result.exceptionOrNull() ?: IllegalStateException("Unknown download error")
                handleDownloadFailure(filterId, error)
            }
        } catch (e: Exception) {
            handleDownloadFailure(filterId, e)
        } finally {
            // This runs after completeDownload, so storage must have taken what it needs from the
            // file before returning.
            deleteTempFile(file, filterId)
        }
    }

    private suspend fun completeDownload(
        filterId: String,
        metadata: FilterMetadata,
        localFilter: LocalFilterEntity?,
        file: File,
        startTime: Long
    ) {
        try {
            // The returned path is what the saved record points to.
            val filePath = filterStorage.store(filterId, file)
            val updated = buildUpdatedFilter(filterId, metadata, localFilter, filePath)
            localFilterDataSource.saveFilter(updated)
            reportSuccess(filterId, System.currentTimeMillis() - startTime)
            Logger.info("Successfully downloaded filter: $filterId")
        } catch (e: Exception) {
            Logger.error(e, "Failed to save filter: $filterId")
            // This saves the record read before the download with FAILED set, not a freshly read
            // copy.
            updateStatus(localFilter, FilterDownloadStatus.FAILED)
            reportFailure(filterId, e)
        }
    }

    private fun buildUpdatedFilter(
        filterId: String,
        metadata: FilterMetadata,
        localFilter: LocalFilterEntity?,
        filePath: String
    ): LocalFilterEntity {
        // An existing record keeps its enabled flag, and availableVersion is cleared because the
        // downloaded version is now current.
        if (localFilter != null) {
            return localFilter.copy(
                version = metadata.version,
                lastDownloaded = System.currentTimeMillis(),
                filePath = filePath,
                downloadStatus = FilterDownloadStatus.DOWNLOADED.value,
                availableVersion = null
            )
        } else {
            // A filter downloaded for the first time is saved disabled.
            return LocalFilterEntity(
                id = filterId,
                enabled = false,
                version = metadata.version,
                lastDownloaded = System.currentTimeMillis(),
                filePath = filePath,
                downloadStatus = FilterDownloadStatus.DOWNLOADED.value,
                availableVersion = null
            )
        }
    }

    private suspend fun updateStatus(
        filter: LocalFilterEntity?,
        status: FilterDownloadStatus
    ) {
        if (filter != null) {
            localFilterDataSource.saveFilter(filter.copy(downloadStatus = status.value))
        }
    }

    private suspend fun handleDownloadFailure(filterId: String, e: Throwable) {
        // This re-reads the record, so it sees the DOWNLOADING status written earlier and can
        // replace it with FAILED.
        val localFilter = localFilterDataSource.getFilterById(filterId)
        updateStatus(localFilter, FilterDownloadStatus.FAILED)
        reportFailure(filterId, e)
        Logger.error(e, "Failed to download filter: $filterId")
    }

    private fun deleteTempFile(file: File, filterId: String) {
        if (file.exists()) {
            try {
                file.delete()
            } catch (e: Exception) {
                Logger.warn(e, "Failed to cleanup temp file for filter: $filterId")
            }
        }
    }

    private fun isUpToDate(
        localFilter: LocalFilterEntity?,
        metadata: FilterMetadataEntity
    ): Boolean {
        // Example: a stored record that is DOWNLOADED at version 3, against metadata version 3, is
        // skipped. The same record against version 4 is downloaded again, as is a FAILED record at
        // version 3.
        return localFilter != null &&
                localFilter.downloadStatus == FilterDownloadStatus.DOWNLOADED.value &&
                localFilter.version == metadata.version
    }

    private fun reportSuccess(filterId: String, durationMs: Long) {
        // durationMs runs from the start of downloadFilter to the save, so it includes the
        // database reads and the storage time.
        analytics?.trackEvent(
            "filter_download",
            mapOf(
                "status" to true,
                "filter_id" to filterId,
                "duration_ms" to durationMs
            )
        )
    }

    private fun reportFailure(filterId: String, e: Throwable) {
        analytics?.trackEvent(
            "filter_download",
            mapOf(
                "status" to false,
                "filter_id" to filterId,
                "error" to (e.message ?: "Unknown error")
            )
        )
    }

    suspend fun downloadFilterFiles(filterIds: List<String>) {
        // An invalid list throws IllegalArgumentException before any filter is touched.
        require(filterIds.isNotEmpty()) { "Filter IDs list cannot be empty" }
        require(filterIds.all { it.isNotBlank() }) { "Filter IDs cannot be blank" }

        // Downloads run one after another in list order, and a repeated id is processed again.
        filterIds.forEach { filterId ->
            downloadFilter(filterId)
        }
    }
}
