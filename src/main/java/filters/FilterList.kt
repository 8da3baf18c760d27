package filters

typealias FilterList = config.FilterList
