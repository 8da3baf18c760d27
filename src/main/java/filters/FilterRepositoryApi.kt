package filters

typealias FilterRepositoryApi = repository.FilterRepositoryApi
typealias FilterListener = repository.FilterListener
