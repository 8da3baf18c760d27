package filter

import kotlinx.serialization.Serializable

/** The filter catalog (GET /filters). */
@Serializable
data class FilterList(
    val version: String,
    val filters: List<FilterMetadata>
)
