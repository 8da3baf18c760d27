/*
 * Launches MainActivity under Robolectric, with MelveLixApplication and a fixed screen size, then
 * checks the filter list screen, the blocker it rebuilds and the two action rows. launch runs
 * AsyncTasks inline and idles the main looper, so the lists are loaded before any assertion. Texts
 * on screen, and the services, activities, toasts and popup windows started, are read back through
 * Robolectric shadows. One test instead keeps the load from ever finishing, to check that
 * destroying the activity dismisses the loading dialog.
 */
package com.pelvitec.melvelix.sbrowser

import android.content.ComponentName
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ListView
import com.pelvitec.asimov.easylist.EasyListConfigStore
import com.pelvitec.asimov.easylist.EasyListSync
import com.pelvitec.melvelix.fsb.R
import com.pelvitec.melvelix.sbrowser.app.MelveLixApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import start.Screen

@RunWith(RobolectricTestRunner::class)
@Config(application = MelveLixApplication::class, qualifiers = "w411dp-h891dp")
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun launch(): MainActivity {
        // Runs each AsyncTask on the calling thread, so the list load finishes during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    @Test
    fun listsTheEasyListsAndUncheckingOneRebuildsTheBlockerWithoutIt() {
        EasyListSync.forced()
        val activity = launch()
        assertTrue(Screen.texts(activity).containsAll(listOf("EasyList", "Blocks ads on most sites", "EasyPrivacy", "Annoyances")))
        val list = activity.requireViewById<ListView>(R.id.filter_list_view)
        val boxes = (0 until list.childCount).map { list.getChildAt(it).requireViewById<CheckBox>(R.id.cb_active) }
        // Only the third row starts unchecked.
        assertEquals(listOf(true, true, false), boxes.map { it.isChecked })
        // Clears earlier service starts, so the next started service read below is the one the
        // click causes.
        shadowOf(app).clearStartedServices()

        boxes[0].performClick()

        assertFalse(EasyListConfigStore.getInstance().load().easylists[0].isActive)
        // Builds the blocker from the intent the click sent to the service: the unchecked first
        // list's rule is gone, while a rule from another active list remains.
        val rules = EasyListSync.buildBlocker(shadowOf(app).nextStartedService)
        assertFalse("||ads.example.com^" in rules)
        assertTrue("||tracker.example.com^" in rules)
    }

    @Test
    fun destroyingWhileTheListsLoadDismissesTheLoadingDialog() {
        // An executor that drops the task keeps the load from finishing, so the loading dialog is
        // still showing when the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor { }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        controller.destroy()

        assertFalse(dialog.isShowing)
    }

    @Test
    fun configRowOpensTheBrowserSettingsOrToastsAndAboutRowShowsTheAboutPage() {
        val activity = launch()
        val configRow = activity.requireViewById<View>(R.id.config_layout)

        // With no settings activity for the browser installed, the click only shows a toast.
        configRow.performClick()
        assertEquals("Samsung Internet is not installed", ShadowToast.getTextOfLatestToast())

        val settings = ComponentName("com.sec.android.app.sbrowser", "ContentBlockerSettings")
        // Registers an activity that answers the content blocker settings action, so the next
        // click can start it.
        shadowOf(app.packageManager).addActivityIfNotPresent(settings)
        shadowOf(app.packageManager).addIntentFilterForActivity(settings, IntentFilter("com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING"))
        configRow.performClick()
        assertEquals("com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING", shadowOf(activity).nextStartedActivity.action)
        // The second click both starts the settings intent and shows a toast naming the app.
        assertEquals(app.getString(R.string.config_browser_toast, "MelveLix"), ShadowToast.getTextOfLatestToast())

        activity.requireViewById<View>(R.id.try_full_layout).performClick()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        // The popup's content view is a WebView that has loaded the bundled about page, and that
        // asset's text names the app.
        assertEquals("file:///android_asset/about.html", shadowOf(popup.contentView as WebView).lastLoadedUrl)
        assertTrue(app.assets.open("about.html").reader().readText().contains("MelveLix"))
    }
}
