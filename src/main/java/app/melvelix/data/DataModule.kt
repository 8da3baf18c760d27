/*
 * Koin wiring for the data layer: a Room filter database, its DAO, the repository over that DAO,
 * and DnsPreferences backed by private shared preferences. Each is a singleton, created on first
 * request.
 */
package app.melvelix.data

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import app.melvelix.data.db.FilterRepository
import app.melvelix.data.db.database.FilterDatabase
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.Module
import org.koin.dsl.module
import preferences.DnsPreferences
import repository.FilterRepositoryApi

private val dataModule = module {
    // Built once; the DAO singleton below gets its instance from this same database.
    single {
        Room.databaseBuilder(
            androidApplication(),
            FilterDatabase::class.java, "filterEntity"
        ).build()
    }

    single { get<FilterDatabase>().filterDao() }
    single<FilterRepositoryApi> { FilterRepository(get()) }
    single<DnsPreferences> {
        DnsPreferences(getAppPreferences(androidApplication()))
    }
}

fun getDataModule(): Module {
    return dataModule
}

/**
 * A private-mode file named "app_prefs" that only this app can open.
 */
fun getAppPreferences(app: Application): SharedPreferences {
    return app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
}
