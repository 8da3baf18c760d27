/*
 * Drives the DNS details screen under Robolectric against the repository's default servers. open
 * looks a server up by its id and starts the screen with it as the DNS_PROVIDER extra, and shows
 * checks that every given text is on screen. The single test goes from a plain server to a DoH
 * server, then follows that server's description link into the web view, and uses the delete menu
 * item last, after both screens have been checked. Koin is stopped after each test so the next one
 * starts with a fresh context.
 */
package app.melvelix.dns.ui.details

import android.content.Intent
import android.view.View
import app.melvelix.dns.R
import app.melvelix.dns.app
import app.melvelix.dns.await
import app.melvelix.dns.loadDefaultServers
import app.melvelix.dns.repository
import app.melvelix.dns.textView
import app.melvelix.dns.waitUntil
import com.melvelix.base.ui.webview.WebViewActivity
import kotlinx.android.synthetic.main.activity_webview.webview
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DnsDetailsActivityTest {

    @After
    fun tearDown() = stopKoin()

    private fun open(dnsId: String): DnsDetailsActivity {
        // single throws unless exactly one stored server has this id, so loadDefaultServers must
        // have run before open is called.
        val server = await { repository.getAllDnsServers() }.single { it.dnsId == dnsId }
        val intent = Intent(app, DnsDetailsActivity::class.java).putExtra("DNS_PROVIDER", server)
        return Robolectric.buildActivity(DnsDetailsActivity::class.java, intent).setup().get()
    }

    /**
     * all is true only when each text is found in the window's views; with no texts at all it is
     * true.
     */
    private fun DnsDetailsActivity.shows(vararg texts: String) = texts.all { window.decorView.textView(it) != null }

    @Test
    fun showsTheServerOpensItsLinkAndDeletesIt() {
        loadDefaultServers()
        val plain = open("quad9_dns")
        // Polls instead of asserting once, because the screen fills its views only after the
        // server is loaded.
        waitUntil { plain.shows("Quad9", "Plain DNS", "Primary server", "9.9.9.9", "Secondary server", "149.112.112.112", "Security", "Privacy") }

        val doh = open("quad9_doh")
        waitUntil { doh.shows("Quad9 (DNS over HTTPS)", "DNS over HTTPS", "Upstream server", "https://dns.quad9.net/dns-query", "Encryption") }
        // A DoH server is shown with a single upstream, so no secondary row may appear.
        assertNull(doh.window.decorView.textView("Secondary server"))

        doh.findViewById<View>(R.id.dns_description).performClick()
        // The click only records the started intent; building WebViewActivity from that intent
        // below proves the intent carries the URL the page then loads.
        val link = shadowOf(doh).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, link.component!!.className)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, link).setup().get()
        assertEquals("https://www.quad9.net/", shadowOf(page.webview).lastLoadedUrl)

        shadowOf(doh).clickMenuItem(R.id.action_delete)
        // Deleting finishes the screen, and waiting for that keeps the repository read after the
        // delete has been stored.
        waitUntil { doh.isFinishing }
        assertNull(await { repository.getAllDnsServers() }.find { it.dnsId == "quad9_doh" })
    }
}
