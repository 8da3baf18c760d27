/*
 * Drives the filter sync manager that SyncTest sets up against the local filter server, then
 * checks what its flows and files report afterwards. Each test calls a refresh, enable, disable or
 * sync method on manager. It then reads state back in one of two ways: through helpers that take
 * the first emission of a flow, or, in the full-sync case, through lists that background
 * collectors keep filling. A downloaded filter file is compared as text with the list file in the
 * server's data directory. The manager is reset for each test in SyncTest, so no state carries
 * over from one test to the next.
 */
package com.pelvitec.ixlavex

import com.pelvitec.ixlavex.internal.repository.models.FilterDownloadStatus.DOWNLOADED
import com.pelvitec.ixlavex.internal.repository.models.FilterDownloadStatus.PENDING_UPDATE
import com.pelvitec.ixlavex.models.SyncComponent
import com.pelvitec.ixlavex.models.SyncStatus.SUCCESS
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class IxlaVexManagerTest : SyncTest() {
    /**
     * Starts a collector on the IO dispatcher as a child of this scope and returns the list it
     * appends to. The list is synchronized because the collector thread writes to it while the
     * test thread polls it. The collector never ends by itself, so the caller must cancel the
     * scope's children before runBlocking can return.
     */
    private fun <T> CoroutineScope.watch(flow: Flow<T>): List<T> =
        Collections.synchronizedList(mutableListOf<T>()).also { seen -> launch(Dispatchers.IO) { flow.collect { seen += it } } }

    /**
     * Takes only the current first emission of the download-status flow, blocking the calling
     * thread, and returns null when no entry has the given id.
     */
    private fun local(id: String) = runBlocking { manager.observeDownloadStatus().first() }.find { it.id == id }

    /**
     * Reads the list straight from the server's data directory; a downloaded filter file is
     * expected to match this text.
     */
    private fun serverList(id: String) = File(server.dataDir, "catalog/lists/$id.txt").readText()

    @Test
    fun fullSyncFillsEveryObservedFlow() = runBlocking {
        val filters = watch(manager.observeFilters())
        val recommended = watch(manager.observeRecommendedFilters())
        val local = watch(manager.observeDownloadStatus())
        val states = watch(manager.observeUpdates())
        // Waits until every collector has seen at least one emission, so the first element of each
        // list is the state before any sync; withTimeout fails the test after five seconds.
        withTimeout(5_000) { while (listOf(filters, recommended, local, states).any { it.isEmpty() }) delay(10) }

        manager.refreshAllFilterInfo()

        // Polls until the first local entry is DOWNLOADED and the catalog flow holds at least
        // three filters, after which the assertions below read settled values.
        withTimeout(5_000) { while (local.last().firstOrNull()?.downloadStatus != DOWNLOADED || filters.last().size < 3) delay(10) }
        // Cancels the four collectors; without this, runBlocking would wait on them forever.
        coroutineContext.cancelChildren()
        assertTrue(filters.first().isEmpty() && local.first().isEmpty())
        assertEquals(listOf("ads", "annoyances", "privacy"), filters.last().map { it.category }.sorted())
        // The pair compared is total rules to allow rules for that filter, 6 and 1.
        assertEquals(6 to 1, filters.last().first { it.id == "ads-basic" }.stats.let { it.totalRules to it.allowRules })
        assertEquals(listOf("ads-basic"), recommended.last().map { it.id })
        assertEquals(serverList("ads-basic"), File(local.last().single().filePath).readText())
        assertTrue(states.any { it.isAnyComponentSyncing })
        assertEquals(SyncComponent.entries.associateWith { SUCCESS }, states.last().components.mapValues { it.value.status })
    }

    @Test
    fun minimalSyncGetsTheDefaultFiltersWithoutTheCatalog() = runBlocking {
        manager.refreshConfigAndEnabledFilters()

        assertEquals(listOf("ads-basic"), manager.observeFilters().first().map { it.id })
        assertEquals(DOWNLOADED, local("ads-basic")?.downloadStatus)
        // Only the two components this refresh touches appear in the update state, which is how
        // the test shows the catalog was not fetched.
        assertEquals(setOf(SyncComponent.CONFIG, SyncComponent.ENABLED_FILTERS), manager.observeUpdates().first().components.keys)
    }

    @Test
    fun enablingDownloadsAFilterDisablingKeepsItsFileAndSyncFilterStoresOne() = runBlocking {
        manager.refreshAllFilterInfo()

        manager.enableFilter("privacy-trackers")
        assertEquals(true to DOWNLOADED, local("privacy-trackers")?.let { it.enabled to it.downloadStatus })
        assertEquals(serverList("privacy-trackers"), File(local("privacy-trackers")!!.filePath).readText())

        manager.disableFilter("privacy-trackers")
        assertEquals(false to DOWNLOADED, local("privacy-trackers")?.let { it.enabled to it.downloadStatus })

        manager.syncFilter("annoyances-cookies")
        assertEquals(false to DOWNLOADED, local("annoyances-cookies")?.let { it.enabled to it.downloadStatus })

        // An id that is not in the catalog leaves no local entry behind.
        manager.enableFilter("unknown")
        assertNull(local("unknown"))
    }

    @Test
    fun aDefaultFilterTheUserDisabledStaysDisabledAndIsNotDownloadedOnUpdate() = runBlocking {
        manager.refreshAllFilterInfo()
        manager.disableFilter("ads-basic")
        // Raises the server's version of the now disabled default filter, so the next refresh sees
        // an update.
        publish("ads-basic", "1.1.0", "||new.example^\n")

        manager.refreshAllFilterInfo()

        val adsBasic = local("ads-basic")!!
        assertFalse(adsBasic.enabled)
        // The filter keeps its downloaded 1.0.0, while the newer version is only recorded as
        // available.
        assertEquals(Triple("1.0.0", PENDING_UPDATE, "1.1.0"), Triple(adsBasic.version, adsBasic.downloadStatus, adsBasic.availableVersion))
    }
}
