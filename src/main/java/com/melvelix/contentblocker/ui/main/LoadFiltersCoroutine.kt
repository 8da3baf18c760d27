/*
 * Logs the filter list count, rule count and last update time, then hands them to the presenter's
 * view for display.
 */
package com.melvelix.contentblocker.ui.main

import timber.log.Timber

class LoadFiltersCoroutine(
    private val filterListCount: Int,
    private val rulesCount: Int,
    private val lastUpdateTime: Long,
    private val presenter: MainActivityPresenter,
) {
    operator fun invoke() {
        Timber.i("loadFilters getActiveFilters: %s rulesCount: %s lastUpdateTime: %s", filterListCount, rulesCount, lastUpdateTime)
        // Nothing is shown while the view is null.
        presenter.view?.showStats(filterListCount, rulesCount, lastUpdateTime)
    }
}
