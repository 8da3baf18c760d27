/*
 * Registers the DNS feature's objects with Koin: the Room database, its DAO, the repository and
 * helpers are app-wide singletons, each activity's presenter lives only as long as that activity's
 * scope, and ServiceConnector is rebuilt per request. Each get() is resolved by type from these or
 * other loaded modules.
 */
package app.melvelix.dns.di

import androidx.room.Room
import app.melvelix.dns.data.DnsDataSource
import app.melvelix.dns.data.DnsRepository
import app.melvelix.dns.data.local.DnsDao
import app.melvelix.dns.data.local.DnsDatabase
import app.melvelix.dns.data.local.DnsLocalDataSource
import app.melvelix.dns.tun.ServiceConnector
import app.melvelix.dns.tun.TunnelHelper
import app.melvelix.dns.ui.DnsChangerActivity
import app.melvelix.dns.ui.DnsChangerContract
import app.melvelix.dns.ui.DnsChangerPresenter
import app.melvelix.dns.ui.details.DnsDetailsActivity
import app.melvelix.dns.ui.details.DnsDetailsContract
import app.melvelix.dns.ui.details.DnsDetailsPresenter
import app.melvelix.dns.ui.selection.DnsSelectionActivity
import app.melvelix.dns.ui.selection.DnsSelectionContract
import app.melvelix.dns.ui.selection.DnsSelectionPresenter
import com.pelvitec.libs.dnsx.DnsxApis
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import preferences.DnsPreferences

val dnsModule = module {
    single {
        // Room stores the database under the name "dnsentity", so renaming it would open a
        // different, empty database.
        Room.databaseBuilder(androidContext(), DnsDatabase::class.java, "dnsentity").build()
    }
    // The DAO comes from the single database instance, so all consumers share one database.
    single<DnsDao> { get<DnsDatabase>().dnsDao() }
    single<DnsDataSource> { DnsRepository(get(), androidApplication(), get()) }
    single { DnsLocalDataSource(get()) }
    single { TunnelHelper() }
    single { DnsxApis() }

    scope<DnsChangerActivity> {
        // DnsPreferences is not defined in this module, so another loaded module must provide it.
        scoped<DnsChangerContract> { DnsChangerPresenter(get<DnsPreferences>(), get(), get(), get(), get()) }
    }
    scope<DnsSelectionActivity> {
        scoped<DnsSelectionContract> { DnsSelectionPresenter(get(), get()) }
    }
    scope<DnsDetailsActivity> {
        scoped<DnsDetailsContract> { DnsDetailsPresenter(get(), get()) }
    }
    // As a factory, every injection receives a new ServiceConnector instead of a shared one.
    factory<ServiceConnector> { ServiceConnector() }
}
