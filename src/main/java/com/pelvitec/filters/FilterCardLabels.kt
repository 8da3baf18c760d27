package com.pelvitec.filters

import androidx.annotation.StringRes

/** Labels of the filter card's actions. */
object FilterCardLabels {
    /** Retries a failed download. */
    @StringRes val primaryAction: Int = R.string.filter_action_retry

    /** Downloads a pending update. */
    @StringRes val secondaryAction: Int = R.string.filter_action_update
}
