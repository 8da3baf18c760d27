package tunnel

import app.melvelix.dns.tun.TunnelListener
import app.melvelix.dns.util.FailedReadingIpPacket
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import logging.Logger

/**
 * Reads the tunnel's IPv4/UDP packets to port 53, hands each DNS query to the dnsx forwarder's
 * listen address and writes its answer back into the tunnel as an IPv4/UDP packet.
 */
class TunnelThread(fd: FileDescriptor, private var listener: TunnelListener?) : Thread("TunnelThread") {
    // A channel: interrupt() ends the read it blocks, or the next one, so the loop always ends by a throw.
    private val input = FileInputStream(fd).channel
    private val output = FileOutputStream(fd)
    private val forwarder = DatagramSocket().apply { soTimeout = 10_000 }

    fun attach(listener: TunnelListener) {
        this.listener = listener
    }

    /** Detaches the listener, so the thread ends without reporting an interruption. */
    fun close() {
        listener = null
        forwarder.close()
    }

    override fun run() {
        val buffer = ByteBuffer.allocate(32767)
        val packet = buffer.array()
        val answer = ByteArray(32767)
        try {
            while (true) {
                buffer.clear()
                val length = input.read(buffer)
                if (length < 0) throw FailedReadingIpPacket("The tunnel has closed")
                val header = (packet[0].toInt() and 0x0F) * 4
                // IPv4, UDP, to port 53
                if (length < header + 8 || packet[0].toInt() shr 4 != 4 || packet[9].toInt() != 17 || port(packet, header + 2) != 53) continue
                forwarder.send(DatagramPacket(packet, header + 8, length - header - 8, DNS_PROXY))
                val reply = DatagramPacket(answer, 28, answer.size - 28)
                try {
                    forwarder.receive(reply)
                } catch (e: SocketTimeoutException) {
                    Logger.warn("No answer from the forwarder")
                    continue
                }
                output.write(answer, 0, writeHeaders(answer, packet, header, reply.length))
            }
        } catch (e: Exception) {
            Logger.warn("Tunnel thread ended: %s", e.toString())
            listener?.onTunnelInterrupted()
        }
    }

    private fun port(bytes: ByteArray, at: Int) = (bytes[at].toInt() and 0xFF shl 8) or (bytes[at + 1].toInt() and 0xFF)

    /** Fills the IPv4 and UDP headers of the answer: back from the query's target to its sender. */
    private fun writeHeaders(answer: ByteArray, query: ByteArray, header: Int, payload: Int): Int {
        val total = 28 + payload
        byteArrayOf(0x45, 0, (total shr 8).toByte(), total.toByte(), 0, 0, 0x40, 0, 64, 17, 0, 0).copyInto(answer)
        query.copyInto(answer, 12, 16, 20)
        query.copyInto(answer, 16, 12, 16)
        var sum = 0
        for (i in 0 until 20 step 2) sum += port(answer, i)
        while (sum shr 16 != 0) sum = (sum and 0xFFFF) + (sum shr 16)
        answer[10] = (sum.inv() shr 8).toByte()
        answer[11] = sum.inv().toByte()
        // UDP: from port 53 to the sender's port, no checksum
        query.copyInto(answer, 20, header + 2, header + 4)
        query.copyInto(answer, 22, header, header + 2)
        answer[24] = ((payload + 8) shr 8).toByte()
        answer[25] = (payload + 8).toByte()
        answer[26] = 0
        answer[27] = 0
        return total
    }

    private companion object {
        /** The dnsx forwarder's listen address (LocalVpnService starts it there). */
        val DNS_PROXY = InetSocketAddress("127.0.0.1", 7878)
    }
}
