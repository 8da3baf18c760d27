/*
 * Builds the Koin wiring for the network stack: one OkHttp client with 15-second timeouts and body
 * logging, one Gson converter that parses FilterList with a custom deserializer, and one Retrofit
 * instance combining both to produce the ConfigApi. Entries declared with single are created once
 * and shared; IxlaVexHelper and FileDownloader are factories and get their dependencies from this
 * graph.
 */
package app.melvelix.filter_sync

import api.ConfigApi
import config.FilterList
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

val networkModule = module {
    single { createOkHttpClient() }
    // Koin resolves both get() calls by type when the instance is first needed, so the converter
    // factory can be declared below this entry.
    single { createRetrofit(get(), get()) }
    single { createConfigApi(get()) }
    single { createGsonConverterFactory() }
    // factory builds a new instance on every injection, unlike the shared single entries above.
    factory { IxlaVexHelper(get(), get(), get(), androidApplication(), get(), get()) }
    factory { FileDownloader(get(), get()) }

}

fun createOkHttpClient(): OkHttpClient {
    val builder = OkHttpClient()
        .newBuilder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)

    //logs
    val logging = HttpLoggingInterceptor()
    // BODY logs headers and full request and response bodies of every call.
    logging.level = HttpLoggingInterceptor.Level.BODY

    builder.addInterceptor(logging)

    return builder.build()
}

fun createRetrofit(okHttpClient: OkHttpClient, gsonConverterFactory: GsonConverterFactory): Retrofit {
    // The JVM system property configapi.baseUrl overrides the default; Retrofit rejects a base URL
    // that does not end with a slash.
    return Retrofit.Builder().baseUrl(System.getProperty("configapi.baseUrl", "https://filters.example/")!!)
        .addConverterFactory(gsonConverterFactory)
        .client(okHttpClient)
        .build()
}

fun createConfigApi(retrofit: Retrofit): ConfigApi {

    return retrofit.create(ConfigApi::class.java)
}

fun createGsonConverterFactory(): GsonConverterFactory {
    val gson = GsonBuilder()
            .registerTypeAdapter(FilterList::class.java, FiltersDeserializer())
            .create()

    return GsonConverterFactory.create(gson)
}
