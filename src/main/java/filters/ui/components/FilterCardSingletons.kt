/*
 * Holds reusable composable lambdas: two supply the label text for a card's text buttons, and the
 * private ones build FilterCard previews. Each preview lambda pairs a FilterPresets entry with one
 * FilterDownloadFactory state and passes no-op callbacks. A matching Surface lambda wraps each
 * preview so the card is drawn on a themed surface. Because these are vals of an object, each
 * lambda instance is created once and then reused.
 */
package filters.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.pelvitec.filters.FilterCardLabels
import app.filters.FilterDownloadFactory
import app.filters.FilterPresets

// Shared composable lambdas for the FilterCard text buttons and previews
object FilterCardSingletons {
    /**
     * Primary button label. It reads the string resource during composition, so the text follows
     * the current configuration, and takes labelLarge from the active MaterialTheme with SemiBold
     * weight. The RowScope receiver lets it be passed straight to content slots typed RowScope.()
     * -> Unit.
     */
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(FilterCardLabels.primaryAction),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
    }

    /**
     * Secondary label sets no explicit weight or style, so it falls back to whatever text style
     * the enclosing component provides, unlike the primary label.
     */
    val secondTextButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(FilterCardLabels.secondaryAction),
        )
    }

    /**
     * The callbacks are no-ops, so toggling or retrying in this card changes nothing.
     */
    private val checkedFieldLambda: @Composable () -> Unit = {
        val filter = FilterPresets.annoyancesFilter
        val newData = FilterDownloadFactory.createDownloadedFilter()
        val onEnabledChanged: (String, Boolean) -> Unit = { _, _ -> }
        val onRetry: (String) -> Unit = {}
        FilterCard(
            filter = filter,
            localFilter = newData,
            onEnabledChanged = onEnabledChanged,
            onRetry = onRetry,
        )
    }

    /**
     * Pending-update state: the annoyances preset paired with createPendingUpdateFilter.
     */
    private val filledFieldLambda: @Composable () -> Unit = {
        val filter = FilterPresets.annoyancesFilter
        val newData = FilterDownloadFactory.createPendingUpdateFilter()
        val onEnabledChanged: (String, Boolean) -> Unit = { _, _ -> }
        val onRetry: (String) -> Unit = {}
        FilterCard(
            filter = filter,
            localFilter = newData,
            onEnabledChanged = onEnabledChanged,
            onRetry = onRetry,
        )
    }

    /**
     * Wraps the pending-update card in a Surface, whose default colour comes from the theme's
     * surface colour.
     */
    private val filledFieldSurfaceLambda: @Composable () -> Unit = {
        Surface(
            content = filledFieldLambda,
        )
    }

    /**
     * Reads outlinedFieldLambda, which is declared further down. This works because the property
     * is read only when this lambda runs during composition, after the object has finished
     * initialising.
     */
    private val filledSurfaceLambda: @Composable () -> Unit = {
        Surface(
            content = outlinedFieldLambda,
        )
    }

    /**
     * Downloading state: the annoyances preset paired with createDownloadingFilter.
     */
    private val sampleFieldLambda: @Composable () -> Unit = {
        val filter = FilterPresets.annoyancesFilter
        val newData = FilterDownloadFactory.createDownloadingFilter()
        val onEnabledChanged: (String, Boolean) -> Unit = { _, _ -> }
        val onRetry: (String) -> Unit = {}
        FilterCard(
            filter = filter,
            localFilter = newData,
            onEnabledChanged = onEnabledChanged,
            onRetry = onRetry,
        )
    }

    /**
     * Surface around the downloading card.
     */
    private val surfaceLambda: @Composable () -> Unit = {
        Surface(
            content = sampleFieldLambda,
        )
    }

    /**
     * Surface around versionedFieldLambda, the one card that shows an update in progress.
     */
    private val iconSurfaceLambda: @Composable () -> Unit = {
        Surface(
            content = versionedFieldLambda,
        )
    }

    /**
     * Surface around checkedFieldLambda, the downloaded state built with factory defaults.
     */
    private val tintedSurfaceLambda: @Composable () -> Unit = {
        Surface(
            content = checkedFieldLambda,
        )
    }

    /**
     * Surface around the failed-download card. Like filledSurfaceLambda, it forward-references a
     * later property, which works because the read happens at composition time.
     */
    private val iconButtonLambda: @Composable () -> Unit = {
        Surface(
            content = outlinedFieldLambda2,
        )
    }

    /**
     * Same card as the others apart from createDownloadedFilterWithFlag as the new data.
     */
    private val outlinedFieldLambda: @Composable () -> Unit = {
        val filter = FilterPresets.annoyancesFilter
        val newData = FilterDownloadFactory.createDownloadedFilterWithFlag()
        val onEnabledChanged: (String, Boolean) -> Unit = { _, _ -> }
        val onRetry: (String) -> Unit = {}
        FilterCard(
            filter = filter,
            localFilter = newData,
            onEnabledChanged = onEnabledChanged,
            onRetry = onRetry,
        )
    }

    /**
     * Same card as the others apart from createFailedFilter as the new data.
     */
    private val outlinedFieldLambda2: @Composable () -> Unit = {
        val filter = FilterPresets.annoyancesFilter
        val newData = FilterDownloadFactory.createFailedFilter()
        val onEnabledChanged: (String, Boolean) -> Unit = { _, _ -> }
        val onRetry: (String) -> Unit = {}
        FilterCard(
            filter = filter,
            localFilter = newData,
            onEnabledChanged = onEnabledChanged,
            onRetry = onRetry,
        )
    }

    /**
     * Builds the same card as checkedFieldLambda, with the annoyances preset and
     * createDownloadedFilter called with its defaults.
     */
    private val cardFieldLambda: @Composable () -> Unit = {
        val filter = FilterPresets.annoyancesFilter
        val newData = FilterDownloadFactory.createDownloadedFilter()
        val onEnabledChanged: (String, Boolean) -> Unit = { _, _ -> }
        val onRetry: (String) -> Unit = {}
        FilterCard(
            filter = filter,
            localFilter = newData,
            onEnabledChanged = onEnabledChanged,
            onRetry = onRetry,
        )
    }

    /**
     * Renders the same inputs as tintedSurfaceLambda, because cardFieldLambda and
     * checkedFieldLambda make identical calls.
     */
    private val cardSurfaceLambda: @Composable () -> Unit = {
        Surface(
            content = cardFieldLambda,
        )
    }

    /**
     * This is the only card built from adBlockingFilter with isUpdating = true. The first two
     * arguments are fixed strings, and lastDownloaded is the clock minus 3,600,000 ms (60 × 60 ×
     * 1000). For example, a clock reading of 10,000,000 stores 6,400,000. Nothing is remembered,
     * so the timestamp is recomputed each time this body recomposes.
     */
    private val versionedFieldLambda: @Composable () -> Unit = {
        val filter = FilterPresets.adBlockingFilter
        val newData = FilterDownloadFactory.createDownloadedFilter(
            "filter-3",
            "1.0.0",
            // one hour ago
            lastDownloaded = System.currentTimeMillis() - 3600000,
        )
        val onEnabledChanged: (String, Boolean) -> Unit = { _, _ -> }
        val onRetry: (String) -> Unit = {}
        FilterCard(
            filter = filter,
            localFilter = newData,
            onEnabledChanged = onEnabledChanged,
            onRetry = onRetry,
            isUpdating = true,
        )
    }
}
