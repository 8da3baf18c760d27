package app.melvelix.dns.tun

import com.pelvitec.libs.dnsx.DnsxStopReason

/** The VPN's state and, when stopped, why. */
data class VpnStateResult(val state: VpnState, val pauseReason: VpnStopReason)

/** What LocalVpnService tells its listener (TunnelHelper). */
interface VpnStateListener {
    fun onStateRunning(result: VpnStateResult)
    fun onStateRevoked(result: VpnStateResult)
    fun onStateInterrupted(result: VpnStateResult)
    fun onStoppedWithReason(result: VpnStateResult, reason: DnsxStopReason)
}

/** A screen's switch and progress bar listening to the VPN state (through TunnelHelper). */
interface VpnStatusListener {
    fun onStatusChanged(status: VpnStateResult)
}

/** The tunnel thread's listener. */
interface TunnelListener {
    fun onTunnelInterrupted()
}
