package sync

import app.analytics.FirebaseAnalyticsLogger
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import preferences.SharedPreferenceHelper

/** The app's shared services that no other module defines. */
object SyncModule {
    fun syncModule(): Module = module {
        single { SharedPreferenceHelper(androidContext()) }
        single { FirebaseAnalyticsLogger() }
    }
}
