/*
 * Drives the onboarding activity under Robolectric through its welcome page, the browser-install
 * dialog and the browser-setup page, and checks the intents each step starts and the flags written
 * to the "app_prefs" preferences. toInstallDialog builds the activity and walks it as far as the
 * install dialog, and both tests start from there. One test finishes through the setup page and a
 * pause and resume, and the other through the dialog's positive button. tap waits for the
 * ViewPager2 to reach a page before clicking, because page changes are not immediate.
 */
package com.melvelix.contentblocker.ui.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import app.melvelix.dns.app
import app.melvelix.dns.waitUntil
import com.melvelix.contentblocker.ui.main.MainActivity
import com.melvelix.contentblocker.ui.nextStarted
import com.melvelix.contentblocker.ui.target
import com.pelvitec.melvelix.fsb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    /**
     * Stops Koin's global context after each test, so that no test's definitions carry over into
     * the next.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Assigned only in toInstallDialog; reading activity before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<OnboardingActivity>
    /**
     * A getter, so it always follows the controller as it was last assigned.
     */
    private val activity get() = controller.get()
    /**
     * A getter, so each check re-reads the file under the same name and mode that the assertions
     * expect.
     */
    private val saved get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /** Taps [id] once the page showing it is the current one. */
    private fun tap(id: Int, page: Page) {
        // Both conditions must hold. The pager's current item must equal page.ordinal, so Page's
        // order must match the pager's positions. The view must also be shown, since a view on a
        // neighbouring page can exist without being visible. The safe call covers a page that is
        // not inflated yet.
        waitUntil { activity.findViewById<ViewPager2>(R.id.pager).currentItem == page.ordinal && activity.findViewById<View>(id)?.isShown == true }
        activity.findViewById<View>(id).performClick()
    }

    private fun toInstallDialog(): AlertDialog {
        // setup() takes the activity through create, start and resume before any view is looked
        // up.
        controller = Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        // The welcome views sit inside the pager, so they exist only once the pager has laid out
        // its first page.
        waitUntil { activity.findViewById<View>(R.id.welcomeContinue) != null }
        val terms = activity.findViewById<TextView>(R.id.privacyDescription).text as Spanned
        // The span at index 1 is the one expected to open the privacy page; if the order of links
        // in the text changes, this index must change too.
        terms.getSpans(0, terms.length, ClickableSpan::class.java)[1].onClick(activity.findViewById(R.id.privacyDescription))
        assertEquals("https://melvelix.example/privacy", nextStarted().target.dataString)
        // Ticks the usage-data box; the first test then expects collect_analytics to be saved as
        // true.
        activity.findViewById<View>(R.id.eventCollection).performClick()
        tap(R.id.welcomeContinue, Page.WELCOME)
        tap(R.id.installBrowser, Page.BROWSER_INSTALLATION)
        // Takes the dialog most recently opened, here by installBrowser; the cast fails if some
        // other dialog type was shown last.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun welcomeInstallDialogAndEnablePageLeadToTheMainScreen() {
        val dialog = toInstallDialog()
        assertTrue(saved.getBoolean("collect_analytics", false))

        // Each browser row in the dialog starts a web page for getting that browser while the
        // dialog stays open.
        dialog.findViewById<View>(R.id.samsungBrowser)!!.performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.sec.android.app.sbrowser", nextStarted().dataString)
        dialog.findViewById<View>(R.id.melvelixBrowser)!!.performClick()
        assertEquals("https://promo.example?utm_source=acb&utm_medium=app", nextStarted().target.dataString)

        // Announces that the browser package was added, which lets onboarding move on to
        // BROWSER_SETUP; tap waits until that page is current.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.sec.android.app.sbrowser")))
        tap(R.id.enableBrowser, Page.BROWSER_SETUP)
        // The install dialog must be closed once the pager has moved on.
        assertFalse(dialog.isShowing)
        val chooser = nextStarted().target
        // The settings intent carries the action but no package, so it is not tied to one
        // installed app.
        assertEquals(listOf("com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING", null), listOf(chooser.action, chooser.`package`))

        // Pausing and then resuming acts as a return from the browser's settings; that resume is
        // what starts the main screen.
        controller.pause().resume()
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Exactly CLEAR_TASK and NEW_TASK, so onboarding is not left behind in the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, main.flags)
        assertTrue(saved.getBoolean("setup_complete", false))
    }

    @Test
    fun skippingTheInstallDialogCompletesTheSetup() {
        // The positive button skips installing a browser and still completes setup.
        toInstallDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work posted to the main looper before the started intent is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(saved.getBoolean("setup_complete", false))
        // Onboarding finishes itself after handing over to MainActivity.
        assertTrue(activity.isFinishing)
    }
}
