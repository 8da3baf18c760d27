package mappers

import app.filter.FilterMetadata
import com.pelvitec.ixlavex.internal.repository.models.FilterPriority
import entities.FilterMetadataEntity
import java.time.Instant

/** Catalog metadata: from the server's form to the filters table, and from there to the app's. */
object FilterMetadataMapper {
    /**
     * A null tags list is stored as an empty one, so rows written here never hold null tags.
     */
    fun toEntity(filter: filter.FilterMetadata) = FilterMetadataEntity(
        id = filter.id,
        name = filter.name,
        description = filter.description,
        category = filter.category,
        format = filter.format,
        version = filter.version,
        lastUpdated = filter.lastUpdated.toEpochMilli(),
        size = filter.size,
        downloadUrl = filter.downloadUrl,
        maintainer = filter.maintainer,
        license = filter.license,
        tags = filter.tags.orEmpty(),
        recommended = filter.recommended,
        homepage = filter.homepage,
        stats = filter.stats
    )

    /**
     * The stored recommended flag becomes a priority: true gives RECOMMENDED and false gives
     * OPTIONAL.
     */
    fun toDomain(entity: FilterMetadataEntity) = FilterMetadata(
        id = entity.id,
        name = entity.name,
        description = entity.description,
        category = entity.category,
        format = entity.format,
        version = entity.version,
        lastUpdated = Instant.ofEpochMilli(entity.lastUpdated),
        size = entity.size,
        downloadUrl = entity.downloadUrl,
        maintainer = entity.maintainer,
        license = entity.license,
        tags = entity.tags,
        priority = if (entity.recommended) FilterPriority.RECOMMENDED else FilterPriority.OPTIONAL,
        homepage = entity.homepage,
        stats = entity.stats
    )
}
