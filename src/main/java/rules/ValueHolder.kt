/*
 * Sealed base for value holders, each holding its ClickAction source privately.
 */
package rules

import callbacks.ClickAction

public sealed class ValueHolder(
    private val source: ClickAction,
)
