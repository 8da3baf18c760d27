package database

/** The stored row of a filter list is model.Filter. */
typealias FilterEntity = model.Filter
