package res

/** The view ids the screens look up, under the name the filter screen uses. */
typealias ViewIds = com.pelvitec.melvelix.fsb.R.id
