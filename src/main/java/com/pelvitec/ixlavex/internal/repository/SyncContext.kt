package com.pelvitec.ixlavex.internal.repository

import com.pelvitec.ixlavex.AnalyticsTracker
import com.pelvitec.ixlavex.models.SyncComponent

@PublishedApi
internal class SyncContext(
    private val component: SyncComponent,
    private val analytics: AnalyticsTracker?,
) {
    /**
     * Stays 0 until runSync runs, so a report made before that gives a duration equal to the
     * current epoch time.
     */
    private var startTimeMillis: Long = 0L

    suspend fun <T, R> runSync(
        before: suspend SyncContext.() -> T,
        block: suspend () -> R,
        onSuccess: suspend (R) -> Unit,
        onFailure: suspend (Throwable) -> Unit,
    ) {
        // Any Throwable from before, block or onSuccess reaches onFailure, so a throwing
        // onSuccess also counts as a failure.
        try {
            // Set ahead of before() so reported durations include that step as well as block.
            startTimeMillis = System.currentTimeMillis()
            before()
            val result = block()
            onSuccess(result)
        } catch (e: Throwable) {
            onFailure(e)
        }
    }

    fun reportFailure(
        error: Throwable,
        extraProperties: Map<String, Any> = emptyMap(),
    ) {
        val durationMs: Long = System.currentTimeMillis() - startTimeMillis
        val failureProperties = mutableMapOf<String, Any>(
            "component" to component.name,
            "status" to false,
            "duration_ms" to durationMs,
            "error" to (error.message ?: "Unknown error")
        )
        // Added last, so caller keys override defaults such as "status".
        failureProperties.putAll(extraProperties)
        analytics?.trackEvent(
            "sync_component", failureProperties,
        )
    }

    fun reportSuccess(extraProperties: Map<String, Any> = emptyMap()) {
        val durationMs: Long = System.currentTimeMillis() - startTimeMillis
        val successProperties = mutableMapOf<String, Any>(
            "component" to component.name,
            "status" to true,
            "duration_ms" to durationMs,
            "timestamp" to System.currentTimeMillis()
        )
        successProperties.putAll(extraProperties)
        analytics?.trackEvent(
            "sync_component", successProperties
        )
    }
}
