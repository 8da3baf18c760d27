/*
 * Presenter for the filter list screen: it loads filters into a bound view, saves each filter's
 * on/off change and pushes the full list to the content blocker, and runs a forced sync on
 * refresh. takeView must be called first, because it creates the job behind the coroutine scope.
 * dropView clears the view and cancels all work launched since then. Repository and sync calls run
 * on the IO dispatcher, while view updates run on Main.
 */
package com.melvelix.contentblocker.ui.filters

import analytics.FirebaseReporter
import app.melvelix.filter_sync.IxlaVexHelper
import blocker.ContentBlockerUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import model.Filter
import repository.FilterRepositoryApi
import kotlin.coroutines.CoroutineContext

class FiltersPresenter(
    private val filterRepository: FilterRepositoryApi,
    private val ixlaVexHelper: IxlaVexHelper,
    private val firebaseReporter: FirebaseReporter,
) : FiltersContract, CoroutineScope {

    /**
     * Work launched without a dispatcher runs on Main. Reading this before takeView fails because
     * job is still uninitialized.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    var view: FiltersView? = null
        private set

    private lateinit var job: Job

    override fun takeView(view: FiltersView) {
        this.view = view
        job = Job()
        launch {
            loadFilters()
        }
    }

    private suspend fun loadFilters() {
        // When getFilters returns null, nothing is shown and the view keeps its current list.
        withContext(Dispatchers.IO) { filterRepository.getFilters() }?.let {
            view?.showFilters(it)
        }
    }

    override fun dropView() {
        view = null
        job.cancel()
    }

    override fun onFilterChanged(filter: Filter, isChecked: Boolean) {
        launch(Dispatchers.IO) {
            Logger.debug("Filter changed id: ${filter.id}  name: ${filter.name} isChecked: $isChecked")
            firebaseReporter.logEvent(FiltersActivity::class.simpleName.toString(), "filterChanged:${filter.name},status:$isChecked")
            filterRepository.updateLocalStatus(filter.id, isChecked)
            // The content blocker is only updated while a view is bound, since its context comes
            // from the view.
            view?.let {
                withContext(Dispatchers.Main) {
                    // Unlike loadFilters, this read runs on the Main dispatcher.
                    filterRepository.getFilters()?.let { filters ->
                        ContentBlockerUtils.updateFilters(it.getAppContext(), filters)
                    }
                }
            }
        }
    }

    override fun onRefreshStarted() {
        firebaseReporter.logEvent(FiltersActivity::class.simpleName.toString(), "start_force_refresh_filters")
        launch(Dispatchers.IO) {
            Logger.debug("onRefreshStarted start sync")
            val status = ixlaVexHelper.syncFilters("force_ui_sync")
            firebaseReporter.logEvent(FiltersActivity::class.simpleName.toString(), "force_refresh_filters_status:$status")
            // A true status re-reads the filters and shows them; false shows a sync error instead.
            if (status) {
                val filters = filterRepository.getFilters()
                withContext(Dispatchers.Main) {
                    Logger.debug("Updating view with new filters")
                    if (filters != null) {
                        view?.showFilters(filters)
                    }
                }
            } else {
                Logger.error("Failed to sync filters")
                withContext(Dispatchers.Main) {
                    view?.showSyncError()
                }
            }
        }
    }
}
