/*
 * The presenter gets a FiltersView through takeView and lets go of it in dropView; through it, it
 * asks for the app context and shows filters or a sync error.
 */
package com.melvelix.contentblocker.ui.filters

import android.content.Context
import model.Filter

/** The filter screen's presenter, as FiltersActivity calls it. */
interface FiltersContract {
    fun takeView(view: FiltersView)
    fun dropView()
    fun onFilterChanged(filter: Filter, isChecked: Boolean)
    fun onRefreshStarted()
}

interface FiltersView {
    fun getAppContext(): Context
    fun showSyncError()
    fun showFilters(filters: List<Filter>)
}
