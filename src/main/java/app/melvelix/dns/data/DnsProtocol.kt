/*
 * Lists the DNS transport protocols by lowercase key; any unknown key falls back to plain DNS.
 */
package app.melvelix.dns.data

enum class DnsProtocol(
    val protocol: String
) {
    DNS("dns"),
    DoT("dot"),
    DoH("doh"),
    DNSCRYPT("dnscrypt");

    companion object {
        fun fromProtocol(value: String): DnsProtocol = entries.firstOrNull { it.protocol == value } ?: DNS
    }
}
