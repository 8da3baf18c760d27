/*
 * Starts and stops the DNS forwarder through DnsxApis and checks both the answers it relays and
 * the listener events it reports. A listener records each event as a string in a blocking queue,
 * and next waits for the following one, so tests assert on events in the order they happen. start
 * fills a DnsxConfigParameters that listens on 127.0.0.1. resolve sends one query to that port and
 * returns the address in the reply. The servers that answer are local ones the tests start
 * themselves.
 */
package com.pelvitec.libs.dnsx

import app.melvelix.dns.tun.Responder
import app.melvelix.dns.tun.addressIn
import app.melvelix.dns.tun.dnsQuery
import app.melvelix.dns.tun.dohServer
import app.melvelix.dns.tun.freePort
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

// Robolectric, like the VPN's tests: the native library loads into one class loader only.
@RunWith(RobolectricTestRunner::class)
class DnsxApisTest {
    private val events = LinkedBlockingQueue<String>()
    private val dnsx = DnsxApis().apply {
        registerDnsxListener(object : DnsxEventListener {
            override fun onStarting() { events += "starting" }
            override fun onStarted() { events += "started" }
            override fun onStopped(state: DnsxState, reason: DnsxStopReason) { events += "stopped $reason" }
        })
    }

    @After
    fun tearDown() {
        dnsx.stop()
        stopKoin()
    }

    /**
     * Returns null after five seconds without an event, which then fails the comparison instead of
     * hanging the test.
     */
    private fun next() = events.poll(5, TimeUnit.SECONDS)

    /**
     * Returns the listen port so the caller can query it; by default this is a fresh free port.
     */
    private fun start(upstream: String, port: Int, secondary: String?, protocol: DnsProtocol = DnsProtocol.DNS, listen: Int = freePort()): Int {
        dnsx.start(DnsxConfigParameters("127.0.0.1", listen, upstream, port, secondary, "127.0.0.1", 53, protocol))
        return listen
    }

    private fun resolve(port: Int) = DatagramSocket().use { socket ->
        socket.soTimeout = 5000
        socket.send(DatagramPacket(dnsQuery(), dnsQuery().size, InetSocketAddress("127.0.0.1", port)))
        val answer = DatagramPacket(ByteArray(512), 512)
        // receive blocks for up to the five-second socket timeout and throws if no answer arrives.
        socket.receive(answer)
        // Only the received bytes are passed on, not the whole 512-byte buffer.
        addressIn(answer.data.copyOf(answer.length))
    }

    @Test
    fun forwardsPlainDnsFallingBackToTheSecondaryAndDoh() {
        Responder("10.0.0.2", host = "127.0.0.2").use { secondary ->
            // Nothing answers on 127.0.0.1 at the secondary's port.
            val listen = start("127.0.0.1", secondary.port, "127.0.0.2")
            assertEquals(listOf("starting", "started"), listOf(next(), next()))
            assertEquals("10.0.0.2", resolve(listen))
        }
        dnsx.stop()
        assertEquals("stopped NONE", next())

        val doh = dohServer("10.0.0.3")
        try {
            // For DoH the upstream is a URL that carries the local server's own port, while the
            // separate port argument is 443.
            val listen = start("http://127.0.0.1:${doh.address.port}/dns-query", 443, null, DnsProtocol.DOH)
            assertEquals(listOf("starting", "started"), listOf(next(), next()))
            assertEquals("10.0.0.3", resolve(listen))
        } finally {
            doh.stop(0)
        }
    }

    @Test
    fun stopsWithTheErrorThatKeepsItFromStarting() {
        // An empty upstream makes the start stop at once with MISSING_CONFIGURATION, with no
        // started event in between.
        start("", 53, null)
        assertEquals(listOf("starting", "stopped MISSING_CONFIGURATION"), listOf(next(), next()))

        DatagramSocket(0).use { taken ->
            start("127.0.0.1", 53, null, listen = taken.localPort)
            assertEquals(listOf("starting", "stopped BIND_UDP_ERROR"), listOf(next(), next()))
        }
    }
}
