/*
 * Adds isNotEmpty to a_2 as the negation of M().
 */
package app.io.channels

import vb.a_2

val a_2.isNotEmpty: Boolean
    get() = !M()
