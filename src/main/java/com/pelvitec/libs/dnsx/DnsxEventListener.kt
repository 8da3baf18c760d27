/*
 * Callbacks for start beginning, start finishing, and stopping with its state and reason.
 */
package com.pelvitec.libs.dnsx

import androidx.annotation.Keep

@Keep
interface DnsxEventListener {
    fun onStarting()
    fun onStarted()
    fun onStopped(state: DnsxState, reason: DnsxStopReason)
}
