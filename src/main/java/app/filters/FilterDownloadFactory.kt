package app.filters

import app.filter.LocalFilter

import com.pelvitec.ixlavex.internal.repository.models.FilterDownloadStatus

/**
 * Factory for creating [LocalFilter] instances in various download states.
 */
object FilterDownloadFactory {
	/**
	 * Creates a DOWNLOADED filter with default values.
	 *
	 * @param id Filter identifier
	 * @param version Filter version
	 * @param lastDownloaded Epoch milliseconds of download
	 * @return Filter in DOWNLOADED state
	 */
	fun createDownloadedFilter(
		id: String = "filter-1",
		version: String = "2.0.1",
		lastDownloaded: Long = System.currentTimeMillis() - 86400000 // 1 day ago
	): LocalFilter = LocalFilter(
		id = id,
		version = version,
		enabled = false,
		lastDownloaded = lastDownloaded,
		filePath = "/data/filters/$id.txt",
		downloadStatus = FilterDownloadStatus.DOWNLOADED,
		availableVersion = version
	)

	/**
	 * Creates a DOWNLOADED filter with custom flags.
	 *
	 * @param id Filter identifier
	 * @param version Filter version
	 * @param enabled Is filter enabled
	 * @param lastDownloaded Epoch milliseconds of download
	 * @return Filter in DOWNLOADED state
	 */
	fun createDownloadedFilterWithFlag(
		id: String = "filter-1",
		version: String = "2.0.1",
		enabled: Boolean = true,
		lastDownloaded: Long = System.currentTimeMillis() - 86400000
	): LocalFilter = LocalFilter(
		id = id,
		version = version,
		enabled = enabled,
		lastDownloaded = lastDownloaded,
		filePath = "/data/filters/$id.txt",
		downloadStatus = FilterDownloadStatus.DOWNLOADED,
		availableVersion = version
	)

	/**
	 * Creates a DOWNLOADING filter (in-progress state).
	 *
	 * @param id Filter identifier
	 * @param version Current version
	 * @param enabled Is filter enabled
	 * @return Filter in DOWNLOADING state
	 */
	fun createDownloadingFilter(
		id: String = "filter-1",
		version: String = "2.0.0",
		enabled: Boolean = true
	): LocalFilter = LocalFilter(
		id = id,
		version = version,
		enabled = enabled,
		lastDownloaded = System.currentTimeMillis(),
		filePath = "/data/filters/$id.txt",
		downloadStatus = FilterDownloadStatus.DOWNLOADING,
		availableVersion = "2.0.1"
	)

	/**
	 * Creates a FAILED filter (download error state).
	 *
	 * @param id Filter identifier
	 * @param version Current version
	 * @param enabled Is filter enabled
	 * @param lastDownloaded Last download timestamp
	 * @return Filter in FAILED state
	 */
	fun createFailedFilter(
		id: String = "filter-1",
		version: String = "2.0.0",
		enabled: Boolean = true,
		lastDownloaded: Long = System.currentTimeMillis() - 86400000
	): LocalFilter = LocalFilter(
		id = id,
		version = version,
		enabled = enabled,
		lastDownloaded = lastDownloaded,
		filePath = "/data/filters/$id.txt",
		downloadStatus = FilterDownloadStatus.FAILED,
		availableVersion = "2.0.1"
	)

	/**
	 * Creates a PENDING_UPDATE filter (newer version available).
	 *
	 * @param id Filter identifier
	 * @param version Current local version
	 * @param enabled Is filter enabled
	 * @param lastDownloaded Last download timestamp
	 * @return Filter in PENDING_UPDATE state
	 */
	fun createPendingUpdateFilter(
		id: String = "filter-1",
		version: String = "2.0.0",
		enabled: Boolean = true,
		lastDownloaded: Long = System.currentTimeMillis() - 86400000
	): LocalFilter = LocalFilter(
		id = id,
		version = version,
		enabled = enabled,
		lastDownloaded = lastDownloaded,
		filePath = "/data/filters/$id.txt",
		downloadStatus = FilterDownloadStatus.PENDING_UPDATE,
		availableVersion = "2.0.1"
	)
}
