package com.pelvitec.home.ui

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards each value to the wrapped function; equal to any adapter of the same function.
private class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Equality and hashCode both come from the wrapped function, so two observers around the same
     * function compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int =
        functionDelegate.hashCode()

    /**
     * The wrapped function serves as the identity for equals and hashCode.
     */
    override fun getFunctionDelegate(): Function<*> =
        function
}
