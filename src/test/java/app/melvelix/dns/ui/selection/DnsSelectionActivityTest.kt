/*
 * Drives the DNS selection screen through one sequence: choose a public server, then add a custom
 * server through the server dialog (trying a rejected address first), edit it into a DoH server,
 * choose it, delete it, and open another server's details. Helpers find a row by its title text,
 * read the row's radio button, and fill and confirm the dialog fragment tagged dns_server_dialog.
 * Each step works on the state the step before it left; the edit, for instance, finds the row the
 * add created. So the steps cannot be reordered freely.
 */
package app.melvelix.dns.ui.selection

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.melvelix.dns.R
import app.melvelix.dns.app
import app.melvelix.dns.await
import app.melvelix.dns.countDnsUpdates
import app.melvelix.dns.data.local.DnsDatabase
import app.melvelix.dns.data.local.DnsEntity
import app.melvelix.dns.loadDefaultServers
import app.melvelix.dns.repository
import app.melvelix.dns.textView
import app.melvelix.dns.ui.details.DnsDetailsActivity
import app.melvelix.dns.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DnsSelectionActivityTest {

    /**
     * Set by the test before any helper runs, since every helper reads its views from it.
     */
    private lateinit var activity: DnsSelectionActivity

    @After
    fun tearDown() = stopKoin()

    private fun shows(text: String) = activity.window.decorView.textView(text) != null

    /** The list row that shows [title]. */
    private fun row(title: String): View {
        // The !! fails the test at once when no view shows the title.
        var view: View = activity.window.decorView.textView(title)!!
        // Climbs from the text view to the ancestor whose parent is the RecyclerView, which is the
        // whole row, so clicks and findViewById act on the row and not on its text.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    private fun checked(title: String) = row(title).findViewById<RadioButton>(R.id.dns_selected).isChecked

    private fun dialog(): AlertDialog {
        // The dialog fragment is added after the click has been handled, so the test waits until
        // the fragment manager holds it before casting.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("dns_server_dialog") != null }
        return (activity.supportFragmentManager.findFragmentByTag("dns_server_dialog") as DnsServerDialog).dialog as AlertDialog
    }

    /**
     * Fills in the name and primary address and presses the positive button; when validation
     * fails, the dialog stays open.
     */
    private fun AlertDialog.save(name: String, address: String) {
        findViewById<EditText>(R.id.dns_name_input)!!.setText(name)
        findViewById<EditText>(R.id.dns_primary_input)!!.setText(address)
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun selectAddEditDeleteAndOpenDetails() {
        loadDefaultServers()
        activity = Robolectric.buildActivity(DnsSelectionActivity::class.java).setup().get()
        waitUntil { shows("Cloudflare") && shows("Quad9 (DNS over HTTPS)") && shows("+ Add custom server") }

        // The counter is taken before the click, so updates() reaching 1 counts only the update
        // this click caused.
        val updates = countDnsUpdates()
        row("Quad9").performClick()
        waitUntil { updates() == 1 }
        // A second Room instance on the same database name reads the stored current server
        // directly instead of through the repository.
        val reopened = Room.databaseBuilder(app, DnsDatabase::class.java, "dnsentity").build()
        assertEquals("Quad9", await { reopened.dnsDao().getCurrentDnsServer() }?.title)
        // Once the public list is collapsed, the Quad9 row is expected to show unchecked.
        activity.collapsePublicServers()
        waitUntil { !checked("Quad9") }

        activity.window.decorView.textView("+ Add custom server")!!.performClick()
        val add = dialog()
        // not-an-ip fails validation, so the dialog stays open and the address field carries an
        // error; the same dialog is then saved again with a valid address.
        add.save("Test DNS", "not-an-ip")
        assertTrue(add.isShowing)
        assertNotNull(add.findViewById<EditText>(R.id.dns_primary_input)!!.error)
        add.save("Test DNS", "127.0.0.1")
        waitUntil { !add.isShowing && shows("Test DNS") }
        // getDnsServers(true) is expected to hold only this one custom server, so single succeeds.
        assertEquals("127.0.0.1", await { repository.getDnsServers(true) }.single().primaryAddress)

        row("Test DNS").findViewById<View>(R.id.dns_edit).performClick()
        val edit = dialog()
        // The protocol is switched to DoH before saving, so the stored row gets protocol doh and
        // the URL as its primary address.
        edit.findViewById<RadioButton>(R.id.protocol_doh)!!.isChecked = true
        edit.save("Home DoH", "https://127.0.0.1/dns-query")
        // Waits for both the list and the stored row, since either one may update first.
        waitUntil { shows("Home DoH") && await { repository.getDnsServers(true) }.single().title == "Home DoH" }
        val edited = await { repository.getDnsServers(true) }.single()
        assertEquals(listOf("https://127.0.0.1/dns-query", "doh"), listOf(edited.primaryAddress, edited.protocol))

        // Choosing a custom server keeps it checked (the screen collapses the public list).
        row("Home DoH").performClick()
        waitUntil { checked("Home DoH") }

        row("Home DoH").findViewById<View>(R.id.dns_delete).performClick()
        // The delete must remove the row from the screen and also empty the stored custom list.
        waitUntil { !shows("Home DoH") && await { repository.getDnsServers(true) }.isEmpty() }

        row("Cloudflare").findViewById<View>(R.id.dns_details).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(DnsDetailsActivity::class.java.name, details.component!!.className)
        // The details intent carries the whole DnsEntity as a serializable extra under
        // DNS_PROVIDER, the key DnsDetailsActivity is opened with.
        assertEquals("cloudflare_dns", (details.getSerializableExtra("DNS_PROVIDER") as DnsEntity).dnsId)
    }
}
