/*
 * Tests LocalVpnService end to end: the selected server is a loopback Responder, the VPN's tunnel
 * is a Tun handed out through ShadowTunBuilder, and a TunnelHelper listener records each state
 * change. Field initializers run for each test instance, so every test gets its own responder and
 * tunnel, which tearDown closes before stopping Koin.
 */
package app.melvelix.dns.tun

import android.content.SharedPreferences
import app.melvelix.dns.await
import app.melvelix.dns.extensions.restartFlag
import app.melvelix.dns.waitUntil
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
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class LocalVpnServiceTest {
    private val upstream = Responder("10.9.8.7")
    /**
     * Registered at construction, before the service is built, so establish() returns this tunnel.
     */
    private val tun = Tun().also { ShadowTunBuilder.tun = it }
    private val states = mutableListOf<VpnState>()

    @After
    fun tearDown() {
        upstream.close()
        tun.close()
        stopKoin()
    }

    /** Consent given, a screen listening through TunnelHelper. */
    private fun listenedService(): LocalVpnService {
        // A null prepare result means consent is already given.
        ShadowVpnService.setPrepareResult(null)
        GlobalContext.get().get<TunnelHelper>().addListener(object : VpnStatusListener {
            override fun onStatusChanged(status: VpnStateResult) {
                states += status.state
            }
        })
        return Robolectric.buildService(LocalVpnService::class.java).create().get()
    }

    @Test
    fun startAnswersThroughTheSelectedServerAndStopEndsIt() {
        selectLoopbackServer(upstream.port)
        val service = listenedService()

        assertEquals(VpnState.RUNNING, await { service.startVpn() }.getOrThrow().state)
        // Exactly one state change, to RUNNING, has reached the listener.
        waitUntil { states == listOf(VpnState.RUNNING) }
        // The query went through the tunnel to the Responder, and its fixed answer came back.
        assertEquals("10.9.8.7", tun.resolve())
        // Starting sets the restart flag, the one the boot receiver test relies on to bring the
        // VPN back.
        assertTrue(GlobalContext.get().get<SharedPreferences>().restartFlag())

        service.stopVpn(VpnStopReason.USER_PAUSE)
        assertEquals(VpnState.STOPPED, service.vpnStatus.state)
        // After the stop nothing answers; the 500 ms timeout keeps this negative check short.
        assertNull(tun.resolve(timeout = 500))
    }
}
