/*
 * Registers one FirebaseReporter, built from the Context and DnsPreferences that Koin provides.
 */
package app.melvelix.di

import analytics.FirebaseReporter
import android.content.Context
import org.koin.dsl.module
import preferences.DnsPreferences

val analyticsModule = module {
    single<FirebaseReporter> {
        FirebaseReporter(get(Context::class), get(DnsPreferences::class))
    }
}
