package com.pelvitec.ixlavex.internal.repository

import com.pelvitec.ixlavex.AnalyticsTracker
import com.pelvitec.ixlavex.models.SyncComponent

@PublishedApi
internal class SyncContext(
    private val component: SyncComponent,
    private val analytics: AnalyticsTracker?,
) {
    /**
     * Stays 0 until execute runs, so a report made before that gives a duration equal to the
     * current epoch time.
     */
    private var startTimeMillis: Long = 0L

    suspend fun <T, R> execute(
        start: suspend SyncContext.() -> T,
        produce: suspend () -> R,
        onSuccess: suspend (R) -> Unit,
        onFailure: suspend (Throwable) -> Unit,
    ) {
        // Any Throwable from start, produce or onSuccess reaches onFailure, so a throwing
        // onSuccess also counts as a failure.
        try {
            // Set before start() so reported durations include the start step as well as produce.
            startTimeMillis = System.currentTimeMillis()
            start()
            val result = produce()
            onSuccess(result)
        } catch (e: Throwable) {
            onFailure(e)
        }
    }

    fun reportFailure(
        error: Throwable,
        extraProperties: Map<String, Any?> = emptyMap(),
    ) {
        val durationMs: Long = System.currentTimeMillis() - startTimeMillis
        val failureProperties = mutableMapOf<String, Any?>(
            "component" to component.name,
            "status" to false,
            "duration_ms" to durationMs,
            "error" to (error.message ?: "Unknown error")
        )
        // Added last, so caller keys override defaults such as "status".
        failureProperties.putAll(extraProperties)
        analytics?.track(
            evenType = "sync_component", properties = failureProperties,
        )
    }

    fun reportSuccess(extraProperties: Map<String, Any?> = emptyMap()) {
        val durationMs: Long = System.currentTimeMillis() - startTimeMillis
        val successProperties = mutableMapOf<String, Any?>(
            "component" to component.name,
            "status" to true,
            "duration_ms" to durationMs,
            "timestamp" to System.currentTimeMillis()
        )
        successProperties.putAll(extraProperties)
        analytics?.track(
            evenType = "sync_component", properties = successProperties
        )
    }
}
