/*
 * Defines the two sync modes and turns a stored name back into one, falling back to FULL.
 */
package com.pelvitec.ixlavex

enum class SyncMode { FULL, MINIMAL;

    companion object {
        fun parse(value: String?): SyncMode {
            if (value == null) {
                return FULL
            }
            // valueOf needs an exact, case-sensitive name, so "full", "" or any unknown text
            // throws here and yields FULL, just as null does.
            return try {
                SyncMode.valueOf(value)
            } catch (_: IllegalArgumentException) {
                FULL
            }
        }
    }
}
