/*
 * Shows a list of filters with pull-to-refresh and passes all decisions to a presenter. onCreate
 * sets up the list and the refresh gesture, and onStart/onStop attach and detach this view.
 * Results come back through showFilters or showSyncError, and both stop the refresh spinner.
 * Switch changes from the adapter go to the presenter unchanged.
 */
package com.melvelix.contentblocker.ui.filters

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import base.BaseActivity
import com.pelvitec.melvelix.fsb.R
import di.activityScope
import model.Filter

class FiltersActivity : BaseActivity(), FiltersView, FilterAdapter.FilterToggleListener {

    /**
     * Comes from the activity-scoped container, so the lifecycle and event methods below all talk
     * to one presenter.
     */
    private val presenter: FiltersContract by activityScope().inject()

    override fun getAppContext(): Context = applicationContext

    override fun getLayoutId(): Int {
        return R.layout.activity_filters
    }

    /**
     * The spinner is stopped first so a failed sync does not leave the indicator running behind
     * the toast.
     */
    override fun showSyncError() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            isRefreshing = false
        }
        Toast.makeText(this, getString(R.string.filter_sync_error), Toast.LENGTH_LONG).apply {
            show()
        }
    }

    /**
     * It is lateinit, so reading it before the first showFilters call would throw.
     */
    private lateinit var filtersAdapter: FilterAdapter

    /**
     * Each call builds a new adapter for the whole list, and passing true to swapAdapter removes
     * and recycles the old adapter's views.
     */
    override fun showFilters(filters: List<Filter>) {
        filtersAdapter = FilterAdapter(filters, this)

        findViewById<RecyclerView>(R.id.filtersList).swapAdapter(filtersAdapter, true)

        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            isRefreshing = false
        }
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        this.setupToolbar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.filters), true)

        // Marks that content changes never alter the list's own size, so item updates skip a full
        // re-layout.
        findViewById<RecyclerView>(R.id.filtersList).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.filtersList).addItemDecoration(
            DividerItemDecoration(findViewById<RecyclerView>(R.id.filtersList).context, DividerItemDecoration.VERTICAL)
        )
        findViewById<RecyclerView>(R.id.filtersList).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // The spinner stays on until showFilters or showSyncError turns it off.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            refreshFilters()
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(
            android.R.color.holo_purple,
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
    }

    override fun onStart() {
        super.onStart()
        // The presenter holds this view only between onStart and onStop, so its callbacks arrive
        // only while the screen is visible.
        presenter.takeView(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.dropView()
    }


    private fun refreshFilters() {
        presenter.onRefreshStarted()
    }

    /**
     * The new switch state goes straight to the presenter, and the activity keeps no filter state
     * of its own.
     */
    override fun onFilterToggled(
        filter: Filter,
        enabled: Boolean
    ) {
        presenter.onFilterChanged(filter, enabled)
    }
}
