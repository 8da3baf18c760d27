package c2

typealias Filter = config.Filter
