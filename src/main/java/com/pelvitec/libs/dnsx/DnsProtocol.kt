/*
 * Maps integer codes to DNS protocols; fromInt gives null for unknown codes.
 */
package com.pelvitec.libs.dnsx

import androidx.annotation.Keep

@Keep
enum class DnsProtocol(val value: Int) {
	DNS(0), DOH(1);

	companion object {
		private val map = values().associateBy(DnsProtocol::value)
		fun fromInt(type: Int): DnsProtocol? = map[type]
	}
}
