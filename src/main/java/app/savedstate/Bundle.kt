/*
 * Adds extension helpers on Bundle. putStringList copies the list into a new ArrayList, the type
 * putStringArrayList accepts.
 */
package app.savedstate

import android.os.Bundle

fun Bundle.asBundle(): Bundle = this

fun Bundle.putAll(from: Bundle) {
    putAll(from)
}

fun Bundle.putBundle(key: String, value: Bundle) {
    putBundle(key, value)
}

fun Bundle.putStringList(key: String, value: List<String>) {
    putStringArrayList(key, ArrayList(value))
}

fun Bundle.remove(key: String) {
    remove(key)
}
