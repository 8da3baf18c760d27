/*
 * Checks the main screen: filter counts and the last sync time; browser buttons that either
 * configure an installed browser or open a store page; the buttons and menus that start other
 * screens; and a DNS toggle that asks for confirmation, then runs and stops the VPN. setUp binds
 * the VPN service through Screen.bindVpnService before each test and keeps it in vpn, so the
 * toggle test can read its state. The VPN test uses a local Responder as the upstream DNS server
 * and a Tun handed to ShadowTunBuilder, so a lookup through the tunnel returns the Responder's
 * address.
 */
package com.melvelix.contentblocker.ui.main

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.TextView
import app.melvelix.dns.app
import app.melvelix.dns.waitUntil
import browser.playstore.formatDate
import com.melvelix.contentblocker.ui.filters.FiltersActivity
import com.melvelix.contentblocker.ui.nextStarted
import com.melvelix.contentblocker.ui.settings.SettingsActivity
import com.melvelix.contentblocker.ui.startFilterServer
import com.melvelix.contentblocker.ui.syncFilters
import com.melvelix.contentblocker.ui.target
import com.pelvitec.melvelix.fsb.R
import android.view.View
import android.widget.CompoundButton
import app.melvelix.dns.tun.LocalVpnService
import app.melvelix.dns.tun.Responder
import app.melvelix.dns.tun.ShadowTunBuilder
import app.melvelix.dns.tun.Tun
import app.melvelix.dns.tun.VpnState
import app.melvelix.dns.tun.selectLoopbackServer
import app.melvelix.dns.ui.DnsChangerActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowVpnService
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import start.Screen
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import preferences.DnsPreferences
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    // The system's part: MainActivity binds the VPN service.
    private var vpn: LocalVpnService? = null

    @Before
    fun setUp() {
        vpn = Screen.bindVpnService()
    }

    @After
    fun tearDown() = stopKoin()

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsFilterStatsAsASyncSavesThemAndBrowserButtonsThatConfigureOrInstall() {
        // Only the first supported browser is installed, so its button reads Configure and the
        // second reads Install.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.sec.android.app.sbrowser" })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Blocked count, passed count and sync time, in the order they are compared below.
        val stats = { listOf(R.id.blockedRequestsValue, R.id.passedRequestsValue, R.id.elapsedTimeValue).map { activity.text(it) } }
        // With no filters and no sync yet, both counts are 0 and the time is the epoch.
        waitUntil { stats() == listOf("0", "0", formatDate(Instant.EPOCH)) }
        // Each saved filter updates the counts; the sync time shows when the screen comes back.
        startFilterServer(tmp.root).also { syncFilters() }.stop()
        // The counts are expected to be 3 and 2 from the stub data before the screen has been
        // restarted.
        waitUntil { stats().take(2) == listOf("3", "2") }
        // Stopping and starting the activity makes it read the last sync time again.
        controller.stop().start()
        val lastSync = GlobalContext.get().get<DnsPreferences>().getLastSyncTime()
        // formatDate builds the expected text, so the check does not depend on the date format.
        waitUntil { stats() == listOf("3", "2", formatDate(Instant.ofEpochMilli(lastSync))) }
        assertEquals(listOf("Configure", "Install"), listOf(R.id.first_supported_browser, R.id.second_supported_browser).map { activity.text(it) })

        activity.findViewById<TextView>(R.id.first_supported_browser).performClick()
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the browser's settings action, aimed at the installed package.
        assertEquals("com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING", chooser.target.action)
        assertEquals("com.sec.android.app.sbrowser", chooser.target.`package`)

        activity.findViewById<TextView>(R.id.second_supported_browser).performClick()
        // The browser that is not installed opens its store page instead.
        assertEquals("https://play.google.com/store/apps/details?id=com.yandex.browser", nextStarted().dataString)
    }

    @Test
    fun buttonsAndMenusOpenFiltersPromoSettingsAndTheChosenFeedbackUrl() {
        val activity = launch()
        activity.findViewById<TextView>(R.id.primaryButton).performClick()
        assertEquals(FiltersActivity::class.java.name, nextStarted().component!!.className)
        activity.findViewById<TextView>(R.id.secondaryButton).performClick()
        assertEquals("https://vendor.example?utm_source=acb&utm_medium=app", nextStarted().dataString)

        shadowOf(activity).clickMenuItem(R.id.settings)
        assertEquals(SettingsActivity::class.java.name, nextStarted().component!!.className)
        shadowOf(activity).clickMenuItem(R.id.feedback)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 of the feedback dialog opens entry 1 of feedback_urls.
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals(app.resources.getStringArray(R.array.feedback_urls)[1], nextStarted().dataString)
    }

    @Test
    fun dnsToggleAsksOnceThenStartsAndPausesTheVpnAndTheCardOpensTheChanger() {
        val upstream = Responder("10.9.8.7")
        val tun = Tun().also { ShadowTunBuilder.tun = it }
        // Points the selected DNS server at the Responder's loopback port.
        selectLoopbackServer(upstream.port)
        // A null prepare result means the VPN permission counts as granted, so no system prompt
        // appears.
        ShadowVpnService.setPrepareResult(null)
        val activity = launch()
        val toggle = activity.findViewById<CompoundButton>(R.id.serviceToggle)

        toggle.performClick()
        // The app's own dialog is shown before the VPN starts, and the VPN runs only after it is
        // confirmed.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { vpn!!.vpnStatus.state == VpnState.RUNNING }
        // A lookup through the tunnel is answered by the Responder.
        assertEquals("10.9.8.7", tun.resolve())
        // A second click stops the VPN.
        toggle.performClick()
        waitUntil { vpn!!.vpnStatus.state == VpnState.STOPPED }

        // Tapping the DNS status card opens DnsChangerActivity.
        activity.findViewById<View>(R.id.dnsStatusLayout).performClick()
        assertEquals(DnsChangerActivity::class.java.name, nextStarted().component!!.className)
        upstream.close()
        tun.close()
    }
}
