/*
 * Reads an a_2 into a ByteArray, taking the default size hint from t().
 */
package app.io.channels

import vb.a_2
import vb.s_2

fun a_2.readBytes(
    estimatedSize: Int = t().toInt(),
): ByteArray = s_2.d(this, estimatedSize)
