package entities

/** The rule counts stored in the filters table's stats_ columns: the catalog's RuleInfo. */
typealias FilterStats = filter.RuleInfo
