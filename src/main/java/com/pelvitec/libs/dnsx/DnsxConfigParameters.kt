/*
 * Holds resolver endpoints and formats them as address strings, choosing the format by protocol.
 */
package com.pelvitec.libs.dnsx

import androidx.annotation.Keep

@Keep
data class DnsxConfigParameters(val listenAddress: String, val listenPort: Int,
								val upstream: String, val upstreamPort: Int,
								val secondary: String?,
								val boostrap: String, val boostrapPort: Int,
								val protocol: DnsProtocol) {

	private fun generateDnsAddress(address: String, port: Int) =
		if (address.contains(":", true)) "[$address]:$port"
		else "$address:$port"

	private fun createAddress(address: String, port: Int) = when(protocol) {
		DnsProtocol.DNS -> generateDnsAddress(address, port)
		// DOH addresses pass through unchanged, without the port.
		DnsProtocol.DOH -> address
	}

	fun generateBoostrapAddress() = generateDnsAddress(boostrap, boostrapPort)

	fun generateListenAddress() = generateDnsAddress(listenAddress, listenPort)

	/**
	 * Secondary takes upstreamPort and falls back to the upstream address when secondary is null.
	 */
	fun generateSecondaryAddress() = secondary?.let {createAddress(it, upstreamPort)} ?: generateUpstreamAddress()

	fun generateUpstreamAddress() = createAddress(upstream, upstreamPort)

}
