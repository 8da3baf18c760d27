/*
 * Starts the DnsxApis forwarder with the Responder as its upstream, then runs a TunnelThread on
 * the Tun's descriptor and writes IP packets through the Tun. It checks three things: whether a
 * packet gets a reply, the reply's addresses and header checksum, and that interrupting the thread
 * reaches the listener. tearDown stops the forwarder, responder and tun after each test, then ends
 * Koin.
 */
package tunnel

import app.melvelix.dns.tun.TunnelListener
import app.melvelix.dns.tun.Responder
import app.melvelix.dns.tun.Tun
import app.melvelix.dns.tun.addressIn
import app.melvelix.dns.tun.dnsQuery
import app.melvelix.dns.tun.ipPacket
import com.pelvitec.libs.dnsx.DnsProtocol
import com.pelvitec.libs.dnsx.DnsxApis
import com.pelvitec.libs.dnsx.DnsxConfigParameters
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TunnelThreadTest {
    private val upstream = Responder("10.9.8.7")
    private val tun = Tun()
    private val dnsx = DnsxApis()

    @After
    fun tearDown() {
        dnsx.stop()
        upstream.close()
        tun.close()
        stopKoin()
    }

    @Test
    fun answersDnsPacketsThroughTheForwarderAndReportsAnEndedTunnel() {
        dnsx.start(DnsxConfigParameters("127.0.0.1", 7878, "127.0.0.1", upstream.port, null, "127.0.0.1", 53, DnsProtocol.DNS))
        val ended = CountDownLatch(1)
        val thread = TunnelThread(tun.fd, object : TunnelListener {
            override fun onTunnelInterrupted() = ended.countDown()
        })
        thread.start()

        // A packet to port 80 gets no reply within the 300 timeout; the query built next with
        // ipPacket's default port is answered.
        assertNull(tun.exchange(ipPacket(dnsQuery(), port = 80), timeout = 300))
        val query = ipPacket(dnsQuery())
        val answer = tun.exchange(query)!!
        // Back from the DNS address and port to the sender, with a valid header checksum.
        assertArrayEquals(query.copyOfRange(16, 20) + query.copyOfRange(12, 16) + query.copyOfRange(22, 24) + query.copyOfRange(20, 22),
            answer.copyOfRange(12, 24))
        // Ones'-complement sum of the ten 16-bit words of the 20-byte IPv4 header, checksum field
        // included; carries fold back (0x2FFFD becomes 0xFFFD + 2 = 0xFFFF), and a valid header
        // sums to 0xFFFF.
        var sum = (0 until 20 step 2).sumOf { (answer[it].toInt() and 0xFF shl 8) or (answer[it + 1].toInt() and 0xFF) }
        while (sum > 0xFFFF) sum = (sum and 0xFFFF) + (sum shr 16)
        assertEquals(0xFFFF, sum)
        assertEquals("10.9.8.7", addressIn(answer))

        // Interrupting the thread must call onTunnelInterrupted, which opens the latch; if that
        // has not happened after 5 seconds, await gives false and the test fails.
        thread.interrupt()
        assertTrue(ended.await(5, TimeUnit.SECONDS))
    }
}
