/*
 * Walks OnboardingActivity through its welcome, explanation and browser steps using the Screen
 * helpers, which launch it, click views by their text and read the texts shown. Preferences are
 * read from the Koin graph. Koin is stopped after each test so the next launch starts a new graph.
 * The browser step is driven by adding a browser package to Robolectric's package manager and then
 * checking the intents that the cards start. The last test ends at the home screen.
 */
package com.pelvitec.onboarding

import android.content.Intent
import android.content.pm.PackageInfo
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.SharedPreferenceHelper
import start.Screen

@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {

    /**
     * A getter, so each read goes to the Koin graph of the current test rather than to one
     * captured when the class was made.
     */
    private val preferences get() = GlobalContext.get().get<SharedPreferenceHelper>()

    @After
    fun tearDown() = stopKoin()

    /**
     * Leaves the activity on the browser step, with no browser installed yet.
     */
    private fun openBrowserStep(): OnboardingActivity {
        val activity = Screen.launch(OnboardingActivity::class.java.name) as OnboardingActivity
        Screen.click(activity, "Continue")
        Screen.click(activity, "Choose a browser")
        return activity
    }

    /**
     * Adds the browser's package to the shadow package manager, so the browser step counts that
     * browser as installed.
     */
    private fun installSamsungInternet() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.sec.android.app.sbrowser" })
    }

    @Test
    fun welcomeSavesAnalyticsChoiceOpensLinksAndContinues() {
        val activity = Screen.launch(OnboardingActivity::class.java.name)

        // The same checkbox turns analytics and crash reporting on and, on the second click, off,
        // and the saved preference follows each time.
        Screen.click(activity, "Send anonymous usage statistics")
        assertTrue(preferences.isAnalyticsEnabled())
        assertTrue(Firebase.analytics.isCollectionEnabled && FirebaseCrashlytics.getInstance().isCollectionEnabled)
        Screen.click(activity, "Send anonymous usage statistics")
        assertFalse(preferences.isAnalyticsEnabled())
        assertFalse(Firebase.analytics.isCollectionEnabled || FirebaseCrashlytics.getInstance().isCollectionEnabled)

        Screen.clickLink(activity, "Privacy Policy")
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://melvelix.example/privacy", link.dataString)

        Screen.click(activity, "Continue")
        assertTrue(Screen.texts(activity).contains("How MelveLix works"))
    }

    @Test
    fun explanationMovesToBrowserInstallationAndRescans() {
        val activity = Screen.launch(OnboardingActivity::class.java.name)
        Screen.click(activity, "Continue")
        // Installed after the activity starts, so the browser step must look at installed browsers
        // when it is reached.
        installSamsungInternet()

        Screen.click(activity, "Choose a browser")

        // Exactly one browser shows as installed and one as not, read as status texts in screen
        // order.
        assertEquals(listOf("Installed", "Not installed"), Screen.texts(activity).filter { it.endsWith("nstalled") })
    }

    @Test
    fun browserCardsInstallOrConfigureAndFinishOpensHome() {
        val activity = openBrowserStep()
        // Finish starts disabled while no browser is set up.
        assertFalse(Screen.isEnabled(activity, "Finish"))

        // A browser that is not installed opens its store page.
        Screen.click(activity, "Yandex Browser")
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("https://play.google.com/store/apps/details?id=com.yandex.browser", store.dataString)

        installSamsungInternet()
        // Regaining window focus makes the step look at installed browsers again, and Screen.idle
        // lets that update run before the next click.
        activity.onWindowFocusChanged(true)
        Screen.idle()
        Screen.click(activity, "Samsung Internet")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING", settings.action)
        assertEquals("com.sec.android.app.sbrowser", settings.`package`)

        Screen.click(activity, "Finish")
        assertTrue(preferences.isOnboardingCompleted())
        val home = shadowOf(activity).nextStartedActivity
        assertEquals("com.pelvitec.home.ui.HomeActivity", home.component?.className)
        // The home activity starts in a new task that clears the old one, so going back does not
        // return to onboarding.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        assertTrue(activity.isFinishing)
    }
}
