/*
 * Four VPN lifecycle states with int codes; fromValue returns null for unknown codes.
 */
package app.melvelix.dns.tun

enum class VpnState(val value: Int) {
    RUNNING(0),
    STOPPED(1),
    STARTING(2),
    STOPPING(3);

    companion object {
        private val statesByValue = values().associateBy(VpnState::value)
        fun fromValue(type: Int) = statesByValue[type]
    }
}
