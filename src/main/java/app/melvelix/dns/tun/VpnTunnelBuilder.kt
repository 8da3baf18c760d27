package app.melvelix.dns.tun

import android.net.VpnService
import app.melvelix.dns.data.local.DnsEntity
import java.net.InetAddress

/**
 * Configures the tunnel: the device's DNS server is a virtual address routed into the tunnel, so
 * only DNS queries enter it (the tunnel thread answers them through the forwarder).
 */
class VpnTunnelBuilder(private val session: String?, private val server: DnsEntity) {

    fun configure(builder: VpnService.Builder): VpnService.Builder = builder
        .setSession(session ?: server.title)
        .addAddress(InetAddress.getByName(TUNNEL_ADDRESS), 24)
        .addDnsServer(InetAddress.getByName(DNS_ADDRESS))
        .addRoute(InetAddress.getByName(DNS_ADDRESS), 32)

    companion object {
        const val TUNNEL_ADDRESS = "10.111.222.1"
        const val DNS_ADDRESS = "10.111.222.2"
    }
}
