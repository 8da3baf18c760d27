/*
 * Maps the integer codes 1 to 3 to start states; unknown codes give null.
 */
package com.pelvitec.libs.dnsx

import androidx.annotation.Keep

@Keep
enum class DnsxState(val value: Int) {
	STARTING(1), STARTED(2), STOPPED(3);

	companion object {
		private val map = values().associateBy(DnsxState::value)
		fun fromInt(type: Int): DnsxState? = map[type]
	}
}
