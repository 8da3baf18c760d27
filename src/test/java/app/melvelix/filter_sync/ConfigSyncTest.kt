/*
 * Checks the filter sync against a local FilterServer that serves a copy of the stub data made for
 * each test, so a test can edit config/config.json without touching the shared stubs. setUp starts
 * the server and points the configapi.baseUrl property at it before any sync runs; tearDown stops
 * the server and then Koin. sync runs IxlaVexHelper.syncFilters through Koin and returns its
 * success flag, and the repository, the rules file and the stored last sync time are then read
 * back. The tests cover a first sync, a resync after the config has changed, and syncs that fail.
 */
package app.melvelix.filter_sync

import android.app.Application
import filterserver.FilterServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import preferences.DnsPreferences
import repository.FilterRepositoryApi
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfigSyncTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var data: File
    private lateinit var server: FilterServer
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * These are getters and not stored values: Koin is stopped after each test, so each read has
     * to reach the current context.
     */
    private val koin get() = GlobalContext.get()
    private val repository get() = koin.get<FilterRepositoryApi>()
    /**
     * The rules file the sync writes into the app's files directory; readText throws if the file
     * does not exist.
     */
    private val rules get() = File(app.filesDir, "exp_filter.txt").readText()

    @Before
    fun setUp() {
        data = tmp.newFolder()
        File("stubs/filterserver/data").copyRecursively(data)
        server = FilterServer(data).start()
        // Set before the first sync so that the config API requests reach this server.
        System.setProperty("configapi.baseUrl", server.baseUrl)
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    private fun sync() = runBlocking { koin.get<IxlaVexHelper>().syncFilters("test") }

    private fun editConfig(edit: (String) -> String) {
        val config = File(data, "config/config.json")
        // Rewrites the served config in place, and the next sync requests the edited file.
        config.writeText(edit(config.readText()))
    }

    @Test
    fun syncStoresTheConfigsFiltersAndWritesTheRulesFile() {
        assertTrue(sync())

        val filters = runBlocking { repository.getAllFilters() }.associateBy { it.name }
        assertEquals(setOf("Ads", "Trackers", "German ads"), filters.keys)
        // German ads is for "de" only, so on an English device it is stored but not blocked.
        assertEquals(listOf(true, true, false), listOf("Ads", "Trackers", "German ads").map { filters[it]!!.isBlocked })
        assertTrue(File(app.filesDir, "filters/german.txt").isFile)
        // Rule lines are joined by \n, with no newline at the end.
        assertEquals("||ads.example^\n##.banner-ad\n||tracker.example^\$third-party\n||pixel.example^", rules)
        assertTrue(koin.get<DnsPreferences>().getLastSyncTime() > 0)
    }

    @Test
    fun resyncDeletesRemovedFiltersAndKeepsTheUsersChoiceOverAnUpdate() {
        assertTrue(sync())
        // Unblocks the filter with id 1 by the user's choice; the asserts below show it is Ads.
        runBlocking { repository.updateLocalStatus(1, false) }
        // The server drops Trackers and brings a new version of Ads.
        editConfig {
            // The regex removes the whole filter object whose id is 2, matching lazily up to three
            // closing braces and a comma, and DOT_MATCHES_ALL lets the match span lines; the
            // second replace raises the version after ads.txt from 1 to 2.
            it.replace(Regex("""\{\s*"id": 2.*?\}\s*\}\s*\},""", RegexOption.DOT_MATCHES_ALL), "")
                .replace(""""fileName": "ads.txt",
        "version": 1""", """"fileName": "ads.txt",
        "version": 2""")
        }

        assertTrue(sync())

        val filters = runBlocking { repository.getAllFilters() }.associateBy { it.name }
        assertEquals(setOf("Ads", "German ads"), filters.keys)
        assertEquals(2, filters.getValue("Ads").version)
        // The newer version keeps the user's choice: Ads stays unblocked and is marked overridden.
        assertFalse(filters.getValue("Ads").isBlocked)
        assertTrue(filters.getValue("Ads").isOverridden)
        // Ads is off, Trackers is gone and German ads is not blocked, so no rules are left and the
        // file is empty.
        assertEquals("", rules)
    }

    @Test
    fun failedSyncKeepsStoredFiltersAndSyncTime() {
        assertTrue(sync())
        val lastSync = koin.get<DnsPreferences>().getLastSyncTime()

        // A filter file that can't be downloaded fails the sync; the others are still saved.
        editConfig { it.replace("config/files/trackers.txt", "config/files/missing.txt").replace(""""version": 1""", """"version": 3""") }
        assertFalse(sync())
        // The failed sync leaves the last sync time as it was, yet Ads is still saved at version
        // 3.
        assertEquals(lastSync, koin.get<DnsPreferences>().getLastSyncTime())
        assertEquals(3, runBlocking { repository.getAllFilters() }.first { it.name == "Ads" }.version)

        // An empty config deletes nothing.
        editConfig { """{"_embedded": {"filters": []}}""" }
        // A config with no filters makes the sync fail.
        assertFalse(sync())
        server.stop()
        // With the server stopped the sync fails again, and the three stored filters survive both
        // failures.
        assertFalse(sync())
        assertEquals(3, runBlocking { repository.getAllFilters() }.size)
        assertEquals(lastSync, koin.get<DnsPreferences>().getLastSyncTime())
    }
}
