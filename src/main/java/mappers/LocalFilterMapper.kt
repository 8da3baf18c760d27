/*
 * Maps a downloaded filter's state between LocalFilter and its LocalFilterEntity row, field for
 * field. The download status is stored as its value and read back through
 * FilterDownloadStatus.fromValue.
 */
package mappers

import app.filter.LocalFilter
import com.pelvitec.ixlavex.internal.repository.models.FilterDownloadStatus
import entities.LocalFilterEntity

object LocalFilterMapper {
    /**
     * The round trip holds only while each status's value leads back to that status through
     * fromValue.
     */
    fun toDomain(entity: LocalFilterEntity) = LocalFilter(
        id = entity.id,
        version = entity.version,
        enabled = entity.enabled,
        lastDownloaded = entity.lastDownloaded,
        filePath = entity.filePath,
        downloadStatus = FilterDownloadStatus.fromValue(entity.downloadStatus),
        availableVersion = entity.availableVersion
    )

    fun toEntity(filter: LocalFilter) = LocalFilterEntity(
        id = filter.id,
        enabled = filter.enabled,
        version = filter.version,
        lastDownloaded = filter.lastDownloaded,
        filePath = filter.filePath,
        downloadStatus = filter.downloadStatus.value,
        availableVersion = filter.availableVersion
    )
}
