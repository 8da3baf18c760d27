/*
 * Holds composable lambdas as properties of one object, so each is built once when the object
 * initializes and every caller gets the same instance. Every lambda follows one pattern: ask
 * composer.shouldExecute whether to run, wrap the body in trace start and end calls when tracing
 * is on, and otherwise call skipToGroupEnd. titleSlot and iconSlot pass HomeStrings values read
 * through e_2.a into d5_2.o and k2_2.e. Four private card slots each build a fixed HomeUiState and
 * a remembered no-op handler and pass them to showHomeScreenContent. Four more private slots each
 * hand one of those card slots to a4_2.c.
 */
package com.pelvitec.home.ui

import androidx.compose.material3.a4_2
import androidx.compose.material3.d5_2
import androidx.compose.material3.k2_2
import androidx.compose.material3.n2_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.pelvitec.home.FilterStats
import com.pelvitec.home.HomeStrings
import com.pelvitec.home.HomeUiEvent
import com.pelvitec.home.HomeUiState

import f1.e_2

import java.time.Instant

import m0.m_2

import x.d_2

/**
 * Composable lambdas of HomeScreen.kt, each created once and shared.
 */
object HomeScreenSingletons {

    /**
     * Public. HomeStrings.titleText (through e_2.a) and a value read from n2_2.a.e(composer,
     * n2_2.b) are the only inputs that are not literals, so only they change what reaches d5_2.o.
     */
    val titleSlot: (Composer, Int) -> Unit = m_2.b(878052055, false) { composer, changed ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            // Start and end are each guarded by isTraceInProgress, so they run as a pair only
            // while tracing is on. The id passed is the same integer given to m_2.b.
            if (isTraceInProgress()) {
                traceEventStart(878052055, changed, -1, "com.pelvitec.home.ui.ComposableSingletons\$HomeScreenKt.lambda$878052055.<anonymous> (HomeScreen.kt:109)")
            }
            d5_2.o(
                e_2.a(HomeStrings.titleText, composer, 0),
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                n2_2.a.e(composer, n2_2.b).y(),
                composer,
                0,
                0,
                131070
            )
            // Must stay after the d5_2.o call so the traced span covers the whole body.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Taken when shouldExecute declines. For example, changed = 2 or 6 makes (changed and
            // 3) != 2 false. Skipping keeps the composer's group structure intact without running
            // the body again.
            composer.skipToGroupEnd()
        }
    }

    /**
     * Public. Passes c0.d_2.a(d_2.b_2.a) and HomeStrings.iconDescription, read through e_2.a, to
     * k2_2.e. It uses the same skip and trace pattern as titleSlot.
     */
    val iconSlot: (Composer, Int) -> Unit = m_2.b(-1686487574, false) { composer, changed ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1686487574, changed, -1, "com.pelvitec.home.ui.ComposableSingletons\$HomeScreenKt.lambda$-1686487574.<anonymous> (HomeScreen.kt:119)")
            }
            k2_2.e(
                c0.d_2.a(d_2.b_2.a),
                e_2.a(HomeStrings.iconDescription, composer, 0),
                null,
                0L,
                composer,
                0,
                12
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Builds a HomeUiState from true, true, a FilterStats of 5 with a parsed Instant, and false.
     * It renders that state through showHomeScreenContent with true as the third argument.
     * datedCardSlot builds identical state but passes false there.
     */
    private val dateCardSlot: (Composer, Int) -> Unit = m_2.b(2025552431, false) { composer, changed ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2025552431, changed, -1, "com.pelvitec.home.ui.ComposableSingletons\$HomeScreenKt.lambda$2025552431.<anonymous> (HomeScreen.kt:221)")
            }
            // The state is rebuilt each time the body runs. Instant.parse expects ISO-8601 text
            // and throws DateTimeParseException during composition if the literal is malformed.
            val state = HomeUiState(
                true,
                true,
                FilterStats(
                    5,
                    Instant.parse("2025-12-16T10:00:00Z")
                ),
                false
            )
            // On first composition rememberedValue returns Composer.Empty, so a new lambda is
            // created and stored. Later passes get the same instance back, which keeps the handler
            // argument stable between recompositions.
            var onEvent = composer.rememberedValue()
            if (onEvent === Composer.Empty) {
                onEvent = { event: HomeUiEvent -> ignoreTap(event) }
                composer.updateRememberedValue(onEvent)
            }
            // The unchecked cast holds because the only value ever written to this remembered slot
            // is the lambda built just above.
            showHomeScreenContent(
                state,
                onEvent as (HomeUiEvent) -> Unit,
                true,
                composer,
                432
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Drops the event. Any event sent from dateCardSlot's content ends here with no effect.
     */
    private fun ignoreTap(it: HomeUiEvent) = Unit

    /**
     * Passes dateCardSlot as the eighth argument of a4_2.c, with every earlier argument null or
     * zero. The property is read when the body runs, after the object has finished initializing.
     */
    private val labelSlot: (Composer, Int) -> Unit = m_2.b(1132235114, false) { composer, changed ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1132235114, changed, -1, "com.pelvitec.home.ui.ComposableSingletons\$HomeScreenKt.lambda$1132235114.<anonymous> (HomeScreen.kt:220)")
            }
            a4_2.c(
                null,
                null,
                0L,
                0L,
                0.0f,
                0.0f,
                null,
                dateCardSlot,
                composer,
                12582912,
                127
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Same steps as dateCardSlot, but both leading flags are false and the FilterStats holds 3
     * with a null Instant. This is the only card slot with no parsed date.
     */
    private val otherCardSlot: (Composer, Int) -> Unit = m_2.b(-1450143069, false) { composer, changed ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1450143069, changed, -1, "com.pelvitec.home.ui.ComposableSingletons\$HomeScreenKt.lambda$-1450143069.<anonymous> (HomeScreen.kt:243)")
            }
            val state = HomeUiState(
                false,
                false,
                FilterStats(
                    3,
                    null
                ),
                false
            )
            // Same remember-once step as in dateCardSlot. Each slot's group has its own remembered
            // slot, so the handlers are separate instances.
            var onEvent = composer.rememberedValue()
            if (onEvent === Composer.Empty) {
                onEvent = { event: HomeUiEvent -> ignoreChange(event) }
                composer.updateRememberedValue(onEvent)
            }
            showHomeScreenContent(
                state,
                onEvent as (HomeUiEvent) -> Unit,
                true,
                composer,
                432
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Also drops the event. Only otherCardSlot's remembered handler calls it.
     */
    private fun ignoreChange(it: HomeUiEvent) = Unit

    /**
     * Uses the same a4_2.c arguments as labelSlot. Only the inner slot differs, here
     * otherCardSlot.
     */
    private val floatingButtonSlot: (Composer, Int) -> Unit = m_2.b(1849693214, false) { composer, changed ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1849693214, changed, -1, "com.pelvitec.home.ui.ComposableSingletons\$HomeScreenKt.lambda$1849693214.<anonymous> (HomeScreen.kt:242)")
            }
            a4_2.c(
                null,
                null,
                0L,
                0L,
                0.0f,
                0.0f,
                null,
                otherCardSlot,
                composer,
                12582912,
                127
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Differs from dateCardSlot in its second flag (false instead of true) and in a FilterStats of
     * 8 with a different parsed Instant. The third argument to showHomeScreenContent is still
     * true.
     */
    private val falseDateCardSlot: (Composer, Int) -> Unit = m_2.b(-1188593781, false) { composer, changed ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1188593781, changed, -1, "com.pelvitec.home.ui.ComposableSingletons\$HomeScreenKt.lambda$-1188593781.<anonymous> (HomeScreen.kt:265)")
            }
            val state = HomeUiState(
                true,
                false,
                FilterStats(
                    8,
                    Instant.parse("2025-12-14T10:00:00Z")
                ),
                false
            )
            // Remembered the same way as the other card slots, so the handler is created only on
            // this group's first composition.
            var onEvent = composer.rememberedValue()
            if (onEvent === Composer.Empty) {
                onEvent = { event: HomeUiEvent -> ignoreSelect(event) }
                composer.updateRememberedValue(onEvent)
            }
            showHomeScreenContent(
                state,
                onEvent as (HomeUiEvent) -> Unit,
                true,
                composer,
                432
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Drops the event. falseDateCardSlot's handler is its only caller.
     */
    private fun ignoreSelect(it: HomeUiEvent) = Unit

    /**
     * Wraps falseDateCardSlot the same way labelSlot wraps dateCardSlot.
     */
    private val actionButtonSlot: (Composer, Int) -> Unit = m_2.b(-1972884112, false) { composer, changed ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1972884112, changed, -1, "com.pelvitec.home.ui.ComposableSingletons\$HomeScreenKt.lambda$-1972884112.<anonymous> (HomeScreen.kt:264)")
            }
            a4_2.c(
                null,
                null,
                0L,
                0L,
                0.0f,
                0.0f,
                null,
                falseDateCardSlot,
                composer,
                12582912,
                127
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Uses exactly the state values of dateCardSlot. The one change is false instead of true as
     * the third argument to showHomeScreenContent.
     */
    private val datedCardSlot: (Composer, Int) -> Unit = m_2.b(-183432188, false) { composer, changed ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-183432188, changed, -1, "com.pelvitec.home.ui.ComposableSingletons\$HomeScreenKt.lambda$-183432188.<anonymous> (HomeScreen.kt:287)")
            }
            val state = HomeUiState(
                true,
                true,
                FilterStats(
                    5,
                    Instant.parse("2025-12-16T10:00:00Z")
                ),
                false
            )
            var onEvent = composer.rememberedValue()
            if (onEvent === Composer.Empty) {
                onEvent = { event: HomeUiEvent -> ignoreClick(event) }
                composer.updateRememberedValue(onEvent)
            }
            // This is the only call in the object that passes false here, so comparing this slot
            // with dateCardSlot isolates that argument's effect.
            showHomeScreenContent(
                state,
                onEvent as (HomeUiEvent) -> Unit,
                false,
                composer,
                432
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Drops the event. datedCardSlot's remembered handler calls it.
     */
    private fun ignoreClick(it: HomeUiEvent) = Unit

    /**
     * Last of the four a4_2.c wrappers. It hands over datedCardSlot, so it is the one path that
     * reaches showHomeScreenContent with the third argument false.
     */
    private val badgeSlot: (Composer, Int) -> Unit = m_2.b(-1102120407, false) { composer, changed ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1102120407, changed, -1, "com.pelvitec.home.ui.ComposableSingletons\$HomeScreenKt.lambda$-1102120407.<anonymous> (HomeScreen.kt:286)")
            }
            a4_2.c(
                null,
                null,
                0L,
                0L,
                0.0f,
                0.0f,
                null,
                datedCardSlot,
                composer,
                12582912,
                127
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
