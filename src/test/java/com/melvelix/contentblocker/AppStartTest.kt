/*
 * Checks where app start leads. A first launch through the splash screen ends on onboarding and
 * records the launch; a completed onboarding sends the splash screen to home; and the analytics
 * logger's user context sets the build_type key on crash reports. Koin is stopped after each test
 * so the next one starts with a fresh context.
 */
package com.melvelix.contentblocker

import app.analytics.FirebaseAnalyticsLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melvelix.contentblocker.ui.splash.SplashActivity
import com.pelvitec.onboarding.OnboardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.SharedPreferenceHelper
import start.Screen

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun firstLaunchGoesThroughSplashToWelcome() {
        // The activity that Screen.launch returns is expected to be onboarding, not the splash
        // screen it was started from.
        val activity = Screen.launch(SplashActivity::class.java.name)

        assertTrue(activity is OnboardingActivity)
        val texts = Screen.texts(activity)
        // The texts are passed as the message so that a failure shows what the screen did show.
        assertTrue(texts.toString(), "Welcome to" in texts && "Continue" in texts)
        val preferences = GlobalContext.get().get<SharedPreferenceHelper>()
        assertFalse(preferences.isFirstLaunch)
        // The first launch clears the first-launch flag and saves the version code, expected here
        // to be 1.
        assertEquals(1L, preferences.getSavedVersionCode())
    }

    @Test
    fun userContextLabelsCrashReportsWithTheGivenBuildType() {
        // Of the strings passed, only the fourth, debug, is expected to reach the build_type key.
        GlobalContext.get().get<FirebaseAnalyticsLogger>().setUserContext(GlobalContext.get().get(), "user", "play", "debug", "play")

        assertEquals("debug", FirebaseCrashlytics.getInstance().customKeys["build_type"])
    }

    @Test
    fun completedOnboardingGoesToHome() {
        GlobalContext.get().get<SharedPreferenceHelper>().setOnboardingCompleted(true)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        assertEquals("com.pelvitec.home.ui.HomeActivity", shadowOf(splash).nextStartedActivity.component?.className)
        // The splash screen starts home and finishes itself.
        assertTrue(splash.isFinishing)
    }
}
