/*
 * Defines identity, which returns its Int argument unchanged.
 */
package app.compose.semantics

public fun identity(i: Int): Int = i
