package app.filter

/** A filter's rule counts: the catalog's RuleInfo. */
typealias FilterLimits = filter.RuleInfo
