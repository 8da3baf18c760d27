/*
 * Robolectric tests of two String checks: isValidIpAddress must accept IPv4 dotted quads and IPv6
 * literals and reject hostnames, URLs, out-of-range or malformed octets and empty input.
 * isValidUrl must accept only http and https URLs that have a host. Each test filters the list
 * valid + invalid and expects exactly valid back, in the same order.
 */
package app.melvelix.dns.data.local

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DnsAddressValidatorTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun plainDnsTakesIpAddressesOnly() {
        val valid = listOf("127.0.0.1", "255.255.255.255", "2606:4700:4700::1111", "::1")
        val invalid = listOf("256.1.1.1", "1.2.3", "01.2.3.4x", "localhost", "dns.example", "https://dns.example/dns-query", "")
        assertEquals(valid, (valid + invalid).filter { it.isValidIpAddress() })
    }

    @Test
    fun dohTakesHttpUrlsOnly() {
        val valid = listOf("https://dns.example/dns-query", "https://127.0.0.1/dns-query", "http://dns.example:8053/q")
        val invalid = listOf("dns.example/dns-query", "127.0.0.1", "ftp://dns.example/q", "https://", "")
        assertEquals(valid, (valid + invalid).filter { it.isValidUrl() })
    }
}
