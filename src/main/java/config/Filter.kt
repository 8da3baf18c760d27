package config

/** One filter list in the config API's answer; its file is at source.location.url. */
data class Filter(
    val id: Int,
    val name: String,
    val description: String?,
    val type: String?,
    val fileName: String,
    val version: Int,
    val locales: List<String>,
    val source: Source,
) {
    data class Source(val location: Location)
    data class Location(val url: String)
}

/** The config API's "_embedded" member. */
data class FilterList(val filters: List<Filter>?)
