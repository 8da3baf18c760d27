/*
 * Robolectric tests of how DnsBroadcastReciever reacts to package-replaced and boot broadcasts,
 * checked through the shadow application's queue of started services. The boot test then runs the
 * started LocalVpnService against a Tun and a loopback server from the test helpers, to show that
 * the restart really brings the VPN up. Koin is stopped after each test so that its global context
 * does not carry into the next one.
 */
package app.melvelix.dns

import android.content.Intent
import android.content.SharedPreferences
import app.melvelix.dns.data.DnsLoadService
import app.melvelix.dns.extensions.setRestartFlag
import app.melvelix.dns.tun.LocalVpnService
import app.melvelix.dns.tun.ShadowTunBuilder
import app.melvelix.dns.tun.Tun
import app.melvelix.dns.tun.VpnState
import app.melvelix.dns.tun.VpnStopReason
import app.melvelix.dns.tun.freePort
import app.melvelix.dns.tun.selectLoopbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class DnsBroadcastRecieverTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun packageReplacedReloadsTheServerList() {
        DnsBroadcastReciever().onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))

        val started = shadowOf(app).nextStartedService
        assertEquals(DnsLoadService::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("load_dns_config", false))
    }

    @Test
    fun bootRestartsTheVpnLeftRunning() {
        // When the restart flag is not set, a boot broadcast must start no service at all.
        DnsBroadcastReciever().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(shadowOf(app).nextStartedService)

        // Sets the flag through the SharedPreferences instance registered in Koin.
        GlobalContext.get().get<SharedPreferences>().setRestartFlag(true)
        DnsBroadcastReciever().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(app).nextStartedService
        assertEquals(LocalVpnService::class.java.name, started.component!!.className)

        // The started service brings the VPN back up with the current server.
        Tun().use { tun ->
            ShadowTunBuilder.tun = tun
            // A null prepare result means VPN consent is already granted, so the service can
            // establish without a consent screen.
            ShadowVpnService.setPrepareResult(null)
            // freePort gives a port that nothing listens on; this test checks only that the VPN
            // reaches RUNNING, not that queries get answered.
            selectLoopbackServer(freePort())
            // The intent the receiver started is passed in, so the service sees the same component
            // and extras.
            val service = Robolectric.buildService(LocalVpnService::class.java, started).create().startCommand(0, 1).get()
            waitUntil { service.vpnStatus.state == VpnState.RUNNING }
            // Stops the VPN before the use block closes the tunnel.
            service.stopVpn(VpnStopReason.USER_PAUSE)
        }
    }
}
