/*
 * VPN stop reasons keyed by int codes; fromValue returns null for codes outside 0 to 7.
 */
package app.melvelix.dns.tun

enum class VpnStopReason(val value: Int) {
    NONE(0),
    USER_PAUSE(1),
    REVOKE(2),
    NOT_STARTED(3),
    NO_DNS_CONFIG(4),
    TUN_ERROR(5),
    DNSX_ERROR(6),
    RESTART(7);

    companion object {
        private val reasonsByValue = values().associateBy(VpnStopReason::value)
        fun fromValue(type: Int) = reasonsByValue[type]
    }
}
