/*
 * Serves as the base for flow operators whose subclass-defined flowCollect runs over the upstream
 * flow. When no channel is requested, collect runs flowCollect directly. It does so if the merged
 * context is unchanged, or switches context in place if only the dispatcher stays the same.
 * Otherwise it falls back to ChannelFlow's channel-based collect, where collectTo feeds
 * flowCollect through a SendingCollector built on the producer scope.
 */
package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.newCoroutineContext

/**
 * Operator over an upstream [flow] that collects it directly when no channel is needed.
 */
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField protected val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    protected abstract suspend fun flowCollect(collector: FlowCollector<T>)

    override suspend fun collectTo(scope: ProducerScope<T>) =
        flowCollect(SendingCollector(scope))

    // Same dispatcher, different context: switch the context without dispatching
    private suspend fun collectWithContextUndispatched(collector: FlowCollector<T>, newContext: CoroutineContext) {
        // The downstream collector is wrapped with the caller's context before flowCollect runs
        // under newContext.
        val undispatchedCollector = collector.withUndispatchedContextCollector(coroutineContext)
        return withContextUndispatched(newContext, undispatchedCollector, block = { flowCollect(it) })
    }

    override suspend fun collect(collector: FlowCollector<T>) {
        // Without a requested channel the upstream can be collected in place
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(context)
            // newCoroutineContext merges the operator's context into the caller's. If nothing
            // changes, direct collection is equivalent and needs no channel or context switch.
            if (newContext == collectContext) { // same result context
                flowCollect(collector)
                return
            }
            // Only non-dispatcher elements differ, so the context is switched in place without
            // dispatching to another thread.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) { // same dispatcher
                collectWithContextUndispatched(collector, newContext)
                return
            }
        }
        // This is reached when a buffer is requested or the dispatcher differs.
        super.collect(collector)
    }

    override fun toString(): String = "$flow -> ${super.toString()}"
}
