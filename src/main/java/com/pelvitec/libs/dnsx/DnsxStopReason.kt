/*
 * Maps integer stop codes to reasons through a lookup built from the enum values; fromInt returns
 * null for unmatched codes.
 */
package com.pelvitec.libs.dnsx

import androidx.annotation.Keep

@Keep
enum class DnsxStopReason(val value: Int) {
    NONE(0),
    BIND_UDP_ERROR(1),
    BIND_TCP_ERROR(2),
    CONVERT_UDP_ERROR(3),
    UNDEFINED(4),
    MISSING_CONFIGURATION(5);

    companion object {
        private val map = values().associateBy(DnsxStopReason::value)
        fun fromInt(type: Int): DnsxStopReason? = map[type]
    }
}
