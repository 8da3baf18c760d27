/*
 * Each of the four VpnStateListener callbacks posts its result to the main looper. There, every
 * listener registered at that moment gets onStatusChanged. The stop reason given to
 * onStoppedWithReason is not passed on.
 */
package app.melvelix.dns.tun

import android.os.Handler
import android.os.Looper
import com.pelvitec.libs.dnsx.DnsxStopReason
import java.util.concurrent.CopyOnWriteArraySet

/** Hands the VPN service's state changes to every screen listening, on the main thread. */
class TunnelHelper : VpnStateListener {
    /**
     * A copy-on-write set lets screens add or remove themselves from any thread, even during
     * delivery, and ignores duplicates.
     */
    private val listeners = CopyOnWriteArraySet<VpnStatusListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addListener(listener: VpnStatusListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: VpnStatusListener) {
        listeners.remove(listener)
    }

    private fun notify(result: VpnStateResult) {
        mainHandler.post { listeners.forEach { it.onStatusChanged(result) } }
    }

    override fun onStateRunning(result: VpnStateResult) = notify(result)

    override fun onStateRevoked(result: VpnStateResult) = notify(result)

    override fun onStateInterrupted(result: VpnStateResult) = notify(result)

    override fun onStoppedWithReason(result: VpnStateResult, reason: DnsxStopReason) = notify(result)
}
