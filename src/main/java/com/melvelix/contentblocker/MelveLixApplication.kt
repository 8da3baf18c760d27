/*
 * Sets up the application process. attachBaseContext starts Koin with the app's modules. onCreate
 * then plants a Crashlytics logging tree, sets the analytics user context, initializes IxlaVex,
 * and records the version code and first-launch flag. Both callbacks return early when
 * isSecondaryProcess() is true, so this work runs only in other processes. The version and
 * first-launch preferences are read by setupIxlaVex before runStartupTasks overwrites them, so
 * those two calls must keep their order.
 */
package com.melvelix.contentblocker

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import app.analytics.CrashlyticsTree
import app.analytics.FirebaseAnalyticsLogger
import app.melvelix.data.getDataModule
import app.melvelix.di.analyticsModule
import app.melvelix.filter_sync.networkModule
import playstore.PlayStoreHelper
import com.pelvitec.filter_sync.IxlaVexInitializer
import com.pelvitec.home.homeModule
import com.pelvitec.filters.viewModelModule
import com.pelvitec.onboarding.onboardingModule
import app.melvelix.dns.di.dnsModule
import com.melvelix.base.di.getBaseModule
import com.melvelix.contentblocker.di.appModule
import process.isSecondaryProcess
import sync.SyncModule
import preferences.SharedPreferenceHelper
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import timber.log.Timber

class MelveLixApplication : Application(), Configuration.Provider {

    /** WorkManager starts on first use with this configuration (the build merges no library manifests). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /**
     * These are resolved lazily from Koin on first access, which first happens in onCreate, after
     * attachBaseContext has started Koin.
     */
    private val ixlaVex: IxlaVexInitializer by inject()
    private val preferences: SharedPreferenceHelper by inject()
    private val analyticsLogger: FirebaseAnalyticsLogger by inject()


    private fun configureKoin(application: MelveLixApplication, koinApp: KoinApplication) {
        koinApp.androidContext(application)
        koinApp.modules(
            listOf(
                SyncModule.syncModule(),
                viewModelModule,
                networkModule,
                getDataModule(),
                analyticsModule,
                onboardingModule,
                homeModule,
                getBaseModule(),
                appModule,
                dnsModule
            )
        )
    }

    /**
     * Any PackageManager failure propagates; both callers wrap this call in try/catch.
     */
    private fun getVersionCode(): Long =
        packageManager.getPackageInfo(packageName, 0).longVersionCode

    /**
     * Errors are logged and swallowed, so later startup steps still run.
     */
    private fun saveCurrentVersionCode() {
        try {
            preferences.saveVersionCode(getVersionCode())
        } catch (e: Exception) {
            Timber.e(e, "Failed to save current version code")
        }
    }

    private fun markFirstLaunchCompleted() {
        try {
            preferences.setFirstLaunchCompleted()
        } catch (e: Exception) {
            Timber.e(e, "Failed to set first launch completed")
        }
    }

    private fun setupIxlaVex() {
        try {
            // The comparison uses the version code saved on the previous launch. With 41 saved and
            // 42 current, appVersionCodeChanged is true; runStartupTasks then stores 42, so the
            // next launch sees false.
            ixlaVex.initialize(
                isFirstLaunch = preferences.isFirstLaunch,
                appVersionCodeChanged = preferences.getSavedVersionCode() < getVersionCode()
            )
        } catch (e: Exception) {
            Timber.e(e, "Failed to setup filter sync")
        }
    }

    private fun initAnalytics() {
        analyticsLogger.setUserContext(
            sharedPreferenceHelper = preferences,
            userId = PlayStoreHelper.getInstallerPackage(this),
            flavor = "play",
            buildType = "release",
            store = "play"
        )
    }

    private fun runStartupTasks() {
        saveCurrentVersionCode()
        markFirstLaunchCompleted()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        if (isSecondaryProcess()) {
            return
        }
        // Koin starts here, before onCreate, so the injected fields can resolve when onCreate
        // first touches them.
        startKoin { configureKoin(this@MelveLixApplication, this) }

    }

    override fun onCreate() {
        super.onCreate()
        if (isSecondaryProcess()) {
            return
        }
        // The tree is planted first, so errors logged by the steps below go through it.
        Timber.plant(CrashlyticsTree())
        initAnalytics()
        // This must run before runStartupTasks, which overwrites the first-launch flag and the
        // saved version code read here.
        setupIxlaVex()
        runStartupTasks()
    }
}
