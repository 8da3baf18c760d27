package app.melvelix.dns.data.local

import android.util.Patterns
import android.webkit.URLUtil
import java.net.Inet6Address
import java.net.InetAddress

private val IPV4 = Regex("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)")

/** A plain DNS server address: an IPv4 or IPv6 literal. */
fun String.isValidIpAddress(): Boolean =
    IPV4.matches(this) ||
        (contains(':') && all { it.isLetterOrDigit() || it == ':' || it == '.' } &&
            runCatching { InetAddress.getByName(this) is Inet6Address }.getOrDefault(false))

/** A DNS-over-HTTPS server address: an http(s) URL. */
fun String.isValidUrl(): Boolean = URLUtil.isNetworkUrl(this) && Patterns.WEB_URL.matcher(this).matches()

object DnsAddressValidator {
    /** A server address of either kind. */
    fun isValid(address: String): Boolean = address.isValidIpAddress() || address.isValidUrl()
}
