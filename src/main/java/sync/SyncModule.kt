package sync

import app.analytics.FirebaseAnalyticsLogger
import com.pelvitec.filter_sync.BrowserNotificationManager
import com.pelvitec.filter_sync.IxlaVexEventReporter
import com.pelvitec.filter_sync.IxlaVexInitializer
import com.pelvitec.ixlavex.IxlaVexManager
import com.pelvitec.ixlavex.SyncConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import preferences.SharedPreferenceHelper

/** The app's shared services that no other module defines. */
object SyncModule {
    fun syncModule(): Module = module {
        single { SharedPreferenceHelper(androidContext()) }
        single { FirebaseAnalyticsLogger() }
        // The filter catalog API's address is a setting: system property ixlavex.baseUrl, by
        // default the stand-in filter server on this machine (stubs/filterserver, port 8089).
        single {
            val context = androidContext()
            SyncConfig(
                clientId = context.packageName,
                clientVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1",
                clientType = "samsung",
                baseUrl = System.getProperty("ixlavex.baseUrl", "http://127.0.0.1:8089/catalog")
            )
        }
        // One instance, so that every request shares the one debounce.
        single { BrowserNotificationManager(androidContext()) }
        single { IxlaVexEventReporter(get(), get()) }
        single { IxlaVexManager.getInstance().apply { setup(androidContext(), get(), get<IxlaVexEventReporter>()) } }
        single { IxlaVexInitializer(androidContext()) }
        // The start-up sync's scope: it starts on the main thread; the library's I/O switches away.
        single { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
    }
}
