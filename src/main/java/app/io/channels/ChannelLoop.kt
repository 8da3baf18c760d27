package app.io.channels

import vb.a_2
import vb.r_2

private val EMPTY: r_2 = a_2()

/**
 * Discards up to [count] bytes and returns how many were discarded.
 */
fun r_2.discardAtMost(count: Long): Long {
    q0(count)
    // The result never exceeds count, e.g. count 10 with 4 remaining discards and returns 4.
    return count.coerceAtMost(remaining).also { d().X(it) }
}

val r_2.remaining: Long get() = d().t()

/**
 * Passes the buffer to [block] until the source is exhausted or [block] returns false.
 */
public inline fun r_2.consumeEach(block: (a_2) -> Boolean) {
    // Once M() is true, block is not called again.
    while (!M() && block(d())) {}
}
