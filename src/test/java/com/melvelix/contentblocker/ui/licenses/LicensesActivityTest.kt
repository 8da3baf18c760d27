/*
 * Checks the licenses list and the web view it opens. A tapped license starts WebViewActivity, and
 * the page it loads, its title, its share intent, open in browser and copy link all carry that
 * license's URL. A web view started with only a URL extra finishes with an error toast. Each
 * activity is built from the intent actually started, so each step works on what the step before
 * it sent.
 */
package com.melvelix.contentblocker.ui.licenses

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.ShareActionProvider
import app.melvelix.dns.app
import com.melvelix.base.ui.webview.WebViewActivity
import com.melvelix.contentblocker.ui.nextStarted
import com.melvelix.contentblocker.ui.target
import com.pelvitec.melvelix.fsb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LicensesActivityTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun aTappedLicenseOpensInTheWebViewThatSharesOpensAndCopiesIt() {
        val licenses = Robolectric.buildActivity(LicensesActivity::class.java).setup().get()
        val list = licenses.findViewById<ListView>(R.id.licensesList)
        // Row 2 is the Koin license, and the same position is clicked next with position and id
        // both set to 2.
        assertEquals("Koin", (list.getChildAt(2) as TextView).text)
        list.performItemClick(list.getChildAt(2), 2, 2)
        val open = nextStarted()
        assertEquals(WebViewActivity::class.java.name, open.component!!.className)

        val page = Robolectric.buildActivity(WebViewActivity::class.java, open).setup().get()
        val url = "https://github.com/InsertKoinIO/koin/blob/main/LICENSE"
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals("Koin", page.supportActionBar!!.title)

        // The share action's intent, as its ShareActionProvider keeps it (in a class of the library's own).
        val model = Class.forName("androidx.appcompat.widget.ActivityChooserModel").getMethod("get", Context::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(null, page, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME)
        // The model class is not public, so both its get and getIntent are reached by reflection;
        // the model used is the one kept for the default share history file.
        val share = model.javaClass.getMethod("getIntent").apply { isAccessible = true }.invoke(model) as Intent
        assertEquals(listOf(Intent.ACTION_SEND, "Koin", url),
            listOf(share.action, share.getStringExtra(Intent.EXTRA_SUBJECT), share.getStringExtra(Intent.EXTRA_TEXT)))
        shadowOf(page).clickMenuItem(R.id.open_in_browser)
        // Open in browser goes through a chooser; target unwraps the intent the chooser offers.
        assertEquals(url, nextStarted().target.dataString)
        shadowOf(page).clickMenuItem(R.id.copy_link)
        // Copy link puts the URL in as the clip's first item.
        assertEquals(url, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun theWebViewFinishesWithAnErrorWhenAnExtraIsMissing() {
        // With only URL_EXTRA set, the screen is expected to finish at once and show the error
        // toast.
        val intent = Intent(app, WebViewActivity::class.java).putExtra("URL_EXTRA", "https://melvelix.example/")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertTrue(page.isFinishing)
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
    }
}
