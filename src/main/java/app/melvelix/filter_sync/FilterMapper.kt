package app.melvelix.filter_sync

import config.Filter

object FilterMapper {
    /** The stored row of a downloaded filter; a filter for the device's locales is blocked by default. */
    fun map(filter: Filter, isLocale: Boolean) = model.Filter(
        filter.id.toString(), filter.name, filter.description.orEmpty(), filter.fileName, filter.type.orEmpty(),
        filter.locales.joinToString(","), isLocale, false, isLocale, System.currentTimeMillis(), "", "", 0,
        filter.version, filter.id,
    )
}
