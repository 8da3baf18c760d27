package api

import config.FilterList
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/** The older config API: the filter lists to use. */
interface ConfigApi {
    @GET
    fun fetchConfig(@Url url: String): Call<FilterList>
}
