package sync

import app.analytics.FirebaseAnalyticsLogger
import com.melvelix.contentblocker.ui.splash.SplashActivity
import com.melvelix.contentblocker.ui.splash.SplashContract
import com.melvelix.contentblocker.ui.splash.SplashPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import preferences.DnsPreferences
import preferences.SharedPreferenceHelper

/** The app's shared services that no other module defines. */
object SyncModule {
    fun syncModule(): Module = module {
        single { SharedPreferenceHelper(androidContext()) }
        single { FirebaseAnalyticsLogger() }
        // Until the older screens' appModule joins the build, the launcher's presenter is here.
        scope<SplashActivity> { scoped<SplashContract> { SplashPresenter(get()) } }
        // Until the older content blocker's dataModule joins the build, its DnsPreferences is here.
        single { DnsPreferences(androidContext().getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE)) }
    }
}
