package u1

typealias FilterRepositoryApi = repository.FilterRepositoryApi
