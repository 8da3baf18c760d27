/*
 * Starts the sync manager in the background at app start. A first launch or a changed version code
 * forces a refresh, and automatic scheduling is always requested, so initialize returns before any
 * syncing finishes.
 */
package com.pelvitec.filter_sync

import android.content.Context
import com.pelvitec.ixlavex.IxlaVexManager
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class IxlaVexInitializer(
    private val context: Context
) : KoinComponent {
    private val syncManager: IxlaVexManager by inject()
    private val scope: CoroutineScope by inject()

    /**
     * Initialize the sync manager and sync the data with the server.
     */
    fun initialize(isFirstLaunch: Boolean, appVersionCodeChanged: Boolean) {
        Logger.debug("IxlaVexInitializer initialized. isFirstInstall: $isFirstLaunch, isAppUpdate: $appVersionCodeChanged")

        // For example, a plain restart of an unchanged install passes refresh = false.
        val force = isFirstLaunch || appVersionCodeChanged

        scope.launch {
            Logger.debug("Schedule initial sync job on first install or app update")
            syncManager.initialize(context, refresh = force, autoSchedule = true)
        }
    }
}
