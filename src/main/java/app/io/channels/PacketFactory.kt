/*
 * Creates new q_2 instances through a_2 and narrows a Long count to Int, which wraps past
 * Int.MAX_VALUE.
 */
package app.io.channels

import vb.a_2
import vb.q_2

internal fun newPacket(): q_2 = a_2()

internal val q_2.remainingInt: Int get() = d().t().toInt()
