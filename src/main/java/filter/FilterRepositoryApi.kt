package filter

typealias FilterRepositoryApi = repository.FilterRepositoryApi
