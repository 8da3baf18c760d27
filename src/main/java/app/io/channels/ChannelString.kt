package app.io.channels

import java.nio.charset.Charset
import vb.r_2
import vb.s_2
import vb.t_2

/**
 * Reads all bytes from this source.
 */
public fun r_2.readAllBytes(): ByteArray = s_2.c(this)

/**
 * Reads this source to a [String] using [charset], UTF-8 by default.
 */
public fun r_2.readText(charset: Charset = Charsets.UTF_8, limit: Int = Int.MAX_VALUE): String {
    return when {
        charset == Charsets.UTF_8 -> if (limit == Int.MAX_VALUE) {
            // Int.MAX_VALUE means no limit, so the whole source is decoded.
            t_2.c(this)
        } else {
            // A limit of 10 with 100 bytes available reads 10 bytes.
            t_2.d(this, minOf(d().t(), limit.toLong()))
        }
        else -> fa.b_2.a(charset.newDecoder(), this, limit)
    }
}

/**
 * Encodes this [String] to a [ByteArray] with the specified [charset]
 */
public inline fun String.toByteArray(charset: Charset = Charsets.UTF_8): ByteArray =
    if (charset == Charsets.UTF_8) {
        // Malformed input such as an unpaired surrogate throws instead of being replaced.
        encodeToByteArray(throwOnInvalidSequence = true)
    } else {
        fa.a_2.c(charset.newEncoder(), this, 0, length)
    }
