/*
 * Robolectric tests of DnsChangerActivity's switch, status text and dialogs, run against a
 * LocalVpnService built in the test. That service is handed to the activity through the shadow
 * application's bindService mapping. Each VPN start is given a fresh Tun through ShadowTunBuilder,
 * so the tunnels are kept in a list and closed together. Outcomes are awaited with waitUntil
 * because the activity and the service update through the main looper. tearDown stops the VPN
 * before closing the Responder and the tunnels, then stops Koin.
 */
package app.melvelix.dns.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.melvelix.dns.R
import app.melvelix.dns.app
import app.melvelix.dns.tun.LocalVpnService
import app.melvelix.dns.tun.Responder
import app.melvelix.dns.tun.ShadowTunBuilder
import app.melvelix.dns.tun.Tun
import app.melvelix.dns.tun.VpnState
import app.melvelix.dns.tun.VpnStopReason
import app.melvelix.dns.tun.selectLoopbackServer
import app.melvelix.dns.ui.selection.DnsSelectionActivity
import app.melvelix.dns.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService
import preferences.DnsPreferences

@RunWith(RobolectricTestRunner::class)
class DnsChangerActivityTest {
    private val upstream = Responder("10.9.8.7")
    private val tuns = mutableListOf<Tun>()
    /**
     * Set by open; tearDown calls stopVpn on it, so every test must call open first.
     */
    private lateinit var service: LocalVpnService
    private lateinit var activity: DnsChangerActivity

    @After
    fun tearDown() {
        service.stopVpn(VpnStopReason.USER_PAUSE)
        upstream.close()
        tuns.forEach { it.close() }
        stopKoin()
    }

    /** The screen, bound to the VPN service as the system would bind it, showing [title]. */
    private fun open(title: String) {
        ShadowTunBuilder.tun = Tun().also { tuns += it }
        service = Robolectric.buildService(LocalVpnService::class.java).create().get()
        // Maps LocalVpnService's component to the built service's binder, so the activity's
        // bindService connects to this instance instead of creating another.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LocalVpnService::class.java), service.onBind(null))
        activity = Robolectric.buildActivity(DnsChangerActivity::class.java).setup().get()
        // The server title fills in asynchronously, so the screen counts as ready once it shows
        // the expected title.
        waitUntil { activity.findViewById<TextView>(R.id.dnsTitle).text == title }
    }

    /**
     * Clicks the positive button, then idles the main looper so that posted work, such as starting
     * an activity, has run before the next assertion.
     */
    private fun AlertDialog.confirm() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private val switch get() = activity.findViewById<SwitchCompat>(R.id.vpnSwitch)
    private val status get() = activity.findViewById<TextView>(R.id.statusText).text.toString()

    @Test
    fun withoutServerTheDialogAndTheCardOpenTheSelection() {
        // With no server stored, the title shows the placeholder text.
        open("No DNS server selected")
        // Turning the switch on without a server shows a dialog with that same title, and
        // confirming it opens DnsSelectionActivity.
        switch.performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("No DNS server selected", shadowOf(dialog).title)
        dialog.confirm()
        assertEquals(DnsSelectionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Tapping the server card also opens the selection screen.
        activity.findViewById<View>(R.id.dnsSelectionLayout).performClick()
        assertEquals(DnsSelectionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun firstTimeAsksThenConsentStartsOffPausesOnStartsAgain() {
        selectLoopbackServer(upstream.port)
        val consent = Intent("android.net.vpn.consent")
        // A non-null prepare result means consent is still missing, so turning the VPN on must
        // launch this intent for a result.
        ShadowVpnService.setPrepareResult(consent)
        open("Loopback")

        switch.performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val enable = ShadowAlertDialog.getLatestAlertDialog()
        // The first time the switch is turned on, a confirmation dialog comes before the consent
        // request.
        enable.confirm()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertSame(consent, request.intent)
        // From here on consent counts as given, so the service's own prepare check passes once the
        // result arrives.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null)
        // Waits until the service, the switch and the status text all show the VPN as on.
        waitUntil { service.vpnStatus.state == VpnState.RUNNING && switch.isChecked && status == "DNS changer is on" }
        assertEquals("10.9.8.7", tuns[0].resolve())

        // Turning the switch off stops the VPN, and the old tunnel no longer answers.
        switch.performClick()
        waitUntil { service.vpnStatus.state == VpnState.STOPPED }
        assertEquals("DNS changer is off", status)
        assertNull(tuns[0].resolve(timeout = 500))

        // A fresh tunnel for the second start.
        ShadowTunBuilder.tun = Tun().also { tuns += it }
        switch.performClick()
        waitUntil { service.vpnStatus.state == VpnState.RUNNING }
        // The latest dialog is still the first one, so turning the VPN on again showed no new
        // dialog.
        assertSame(enable, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("10.9.8.7", tuns[1].resolve())
    }

    @Test
    fun aMissingUpstreamTurnsTheSwitchBackOff() {
        // The server's address is empty, so the start cannot reach an upstream.
        selectLoopbackServer(upstream.port, address = "")
        // The test confirms no dialog here, so with this preference set the click must start the
        // VPN directly.
        GlobalContext.get().get<DnsPreferences>().isDnsChangerEnabled = true
        ShadowVpnService.setPrepareResult(null)
        open("Loopback")

        switch.performClick()
        // The switch flips on at once, before the failed start is reported.
        assertEquals(true, switch.isChecked)
        // The failure turns the switch and the status text back off, and the service ends in
        // STOPPED.
        waitUntil { !switch.isChecked && status == "DNS changer is off" }
        assertEquals(VpnState.STOPPED, service.vpnStatus.state)
    }
}
