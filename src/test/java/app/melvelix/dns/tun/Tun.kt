package app.melvelix.dns.tun

import android.net.VpnService
import android.os.ParcelFileDescriptor
import app.melvelix.dns.await
import app.melvelix.dns.data.local.DnsEntity
import app.melvelix.dns.repository
import com.sun.net.httpserver.HttpServer
import java.io.FileDescriptor
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.DatagramChannel
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's side of the VPN (robolectric.properties): establish() hands over the test's tunnel. */
@Implements(VpnService.Builder::class)
class ShadowTunBuilder {
    @Implementation
    fun establish(): ParcelFileDescriptor? = tun?.let { ParcelFileDescriptor(it.fd) }

    companion object {
        var tun: Tun? = null
    }
}

/** The TUN device's stand-in: a connected pair of loopback UDP sockets, the VPN's end handed over as a descriptor. */
class Tun : AutoCloseable {
    private val peer = DatagramChannel.open().bind(InetSocketAddress("127.0.0.1", 0))
    private val side = DatagramChannel.open().bind(InetSocketAddress("127.0.0.1", 0))
    val fd: FileDescriptor

    init {
        peer.connect(side.localAddress)
        side.connect(peer.localAddress)
        fd = side.javaClass.getMethod("getFD").apply { isAccessible = true }.invoke(side) as FileDescriptor
    }

    /** Writes [packet] into the tunnel and returns what comes back, or null. */
    fun exchange(packet: ByteArray, timeout: Int = 5000): ByteArray? {
        val socket = peer.socket().apply { soTimeout = timeout }
        socket.send(DatagramPacket(packet, packet.size))
        val reply = DatagramPacket(ByteArray(1500), 1500)
        return try {
            socket.receive(reply)
            reply.data.copyOf(reply.length)
        } catch (e: IOException) {
            null // no answer, or the tunnel is closed
        }
    }

    /** Resolves through the tunnel: the address in the answer to an IPv4/UDP DNS query, or null. */
    fun resolve(timeout: Int = 5000) = exchange(ipPacket(dnsQuery()), timeout)?.let { addressIn(it) }

    override fun close() {
        peer.close()
        side.close()
    }
}

fun dnsQuery(): ByteArray = byteArrayOf(0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0) +
    byteArrayOf(7) + "example".toByteArray() + byteArrayOf(4) + "test".toByteArray() + byteArrayOf(0, 0, 1, 0, 1)

/** An answer to [query] giving [address]. */
fun dnsAnswer(query: ByteArray, address: String): ByteArray =
    query.copyOf().also { it[2] = 0x81.toByte(); it[3] = 0x80.toByte(); it[7] = 1 } +
        byteArrayOf(0xC0.toByte(), 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4) + InetAddress.getByName(address).address

fun addressIn(answer: ByteArray): String = InetAddress.getByAddress(answer.copyOfRange(answer.size - 4, answer.size)).hostAddress!!

/** [payload] as an IPv4/UDP packet from 10.111.222.1:40000 to the VPN's DNS address, port 53. */
fun ipPacket(payload: ByteArray, port: Int = 53): ByteArray {
    val total = 28 + payload.size
    return byteArrayOf(0x45, 0, (total shr 8).toByte(), total.toByte(), 0, 0, 0, 0, 64, 17, 0, 0, 10, 111, 222.toByte(), 1,
        10, 111, 222.toByte(), 2, (40000 shr 8).toByte(), 40000.toByte(), (port shr 8).toByte(), port.toByte(),
        ((8 + payload.size) shr 8).toByte(), (8 + payload.size).toByte(), 0, 0) + payload
}

/** A DNS server on loopback ([host]) answering every query with [address]. */
class Responder(private val address: String, host: String = "127.0.0.1") : AutoCloseable {
    private val socket = DatagramSocket(0, InetAddress.getByName(host))
    val port = socket.localPort

    init {
        thread(isDaemon = true) {
            val packet = DatagramPacket(ByteArray(512), 512)
            while (!socket.isClosed) runCatching {
                packet.length = 512
                socket.receive(packet)
                val answer = dnsAnswer(packet.data.copyOf(packet.length), address)
                socket.send(DatagramPacket(answer, answer.size, packet.socketAddress))
            }
        }
    }

    override fun close() = socket.close()
}

/** A DoH server on loopback: answers POSTs of application/dns-message with [address]. */
fun dohServer(address: String): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/dns-query") { exchange ->
        val ok = exchange.requestMethod == "POST" && exchange.requestHeaders.getFirst("Content-Type") == "application/dns-message"
        val answer = dnsAnswer(exchange.requestBody.readBytes(), address)
        exchange.sendResponseHeaders(if (ok) 200 else 400, answer.size.toLong())
        exchange.responseBody.use { it.write(answer) }
    }
    start()
}

fun freePort() = DatagramSocket(0, InetAddress.getLoopbackAddress()).use { it.localPort }

/** Makes a server on this machine the current one; the VPN reaches it at [port]. */
fun selectLoopbackServer(port: Int, address: String = "127.0.0.1") {
    System.setProperty("dnsx.upstream.port", "$port")
    System.setProperty("dnsx.bootstrap", "127.0.0.1")
    val server = DnsEntity("Loopback", null, null, null, 1, address, null, "dns", emptyList(), true, null, true)
    await { repository.addDnsServer(server) }
}
