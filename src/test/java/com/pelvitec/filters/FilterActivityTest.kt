/*
 * Drives the Compose filter list screen, launched by class name through Screen and FilterScreens,
 * against SyncTest's server, whose catalog the Application's start-up sync loads. Screen text is
 * read as one flat list in tree order, and state() finds a card's status by scanning forward from
 * its name. browserReads goes through the content provider the browser uses, and serverList reads
 * the served files, so the provider's file must equal the enabled, downloaded lists joined in
 * catalog order. Outages are simulated by stopping the server and restarting it on the same port.
 */
package com.pelvitec.filters

import android.app.Activity
import android.net.Uri
import com.pelvitec.filters.FilterScreens.tapIcon
import com.pelvitec.filters.FilterScreens.until
import com.pelvitec.ixlavex.SyncTest
import java.io.File
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import start.Screen

/** On a phone-sized screen, so that the list shows every filter. */
@Config(qualifiers = "w411dp-h891dp")
class FilterActivityTest : SyncTest() {
    /**
     * Assigned by open; every helper that reads the screen needs open to have run first.
     */
    private lateinit var screen: Activity

    private fun texts() = Screen.texts(screen)

    /** Opens the filter lists; the Application's start-up sync brings the catalog. */
    private fun open(loaded: Boolean = true) {
        screen = Screen.launch("com.pelvitec.filters.ui.FilterActivity")
        // Waits until at least one card reads "Downloaded", which shows that the start-up sync
        // fetched the default filter. Tests that start with the server down pass false and wait
        // for the error text instead.
        if (loaded) until(screen) { "Downloaded" in texts() }
    }

    /** The state line of the filter [name]'s card. */
    private fun state(name: String) = texts().dropWhile { it != name }.first { it in states }

    /**
     * Must match the screen's exact wording, including the single ellipsis character.
     */
    private val states = setOf("Not downloaded", "Downloading…", "Downloaded", "Download failed", "Update available", "Updating…")

    private fun browserReads() = app.contentResolver
        .openInputStream(Uri.parse("content://com.pelvitec.melvelix.fsb.contentBlocker.contentProvider/filters.txt"))!!
        .reader().readText()

    private fun serverList(id: String) = File(server.dataDir, "catalog/lists/$id.txt").readText()

    /**
     * Read before the server stops, so that it restarts at the address the app already uses.
     */
    private val port get() = URI(server.baseUrl).port

    @Test
    fun listsTheFiltersByCategoryWithTheRecommendedMarkedAndTheirStatesAndBackLeaves() {
        open()
        // Categories come in order, each followed by its card's name, optional Recommended tag,
        // description and state; the title "Filter lists" comes last in tree order.
        assertEquals(
            listOf(
                "Ads", "Basic ad blocking", "Recommended", "Blocks the common ad servers and hides ad frames.", "Downloaded",
                "Annoyances", "Cookie notices", "Hides cookie consent banners.", "Not downloaded",
                "Privacy", "Tracker blocking", "Blocks analytics and tracking scripts.", "Not downloaded",
                "Filter lists",
            ),
            texts(),
        )
        tapIcon(screen, "Back")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun togglingOnDownloadsTheFilterIntoTheBrowsersFileAndOffTakesItOut() {
        open()
        Screen.click(screen, "Tracker blocking")
        until(screen) { FilterScreens.isOn(screen, "Tracker blocking") && state("Tracker blocking") == "Downloaded" }
        // ads-basic comes first, then privacy-trackers, with nothing between the two files.
        assertEquals(serverList("ads-basic") + serverList("privacy-trackers"), browserReads())

        Screen.click(screen, "Tracker blocking")
        until(screen) { !FilterScreens.isOn(screen, "Tracker blocking") }
        assertEquals(serverList("ads-basic"), browserReads())
    }

    @Test
    fun aFailedDownloadIsRetriedOnceTheServerIsBack() {
        open()
        // The port is saved before stopping, because restarting on it keeps the catalog's download
        // addresses valid.
        val port = port
        server.stop()
        Screen.click(screen, "Cookie notices")
        until(screen) { state("Cookie notices") == "Download failed" }

        server.start(port)
        Screen.click(screen, "Retry")
        until(screen) { state("Cookie notices") == "Downloaded" }
        // The Retry button disappears once the download succeeds.
        assertFalse("Retry" in texts())
        assertEquals(serverList("ads-basic") + serverList("annoyances-cookies"), browserReads())
    }

    @Test
    fun refreshRunsAFullSync() {
        open()
        // The server now offers a new version of ads-basic. Once the refresh has downloaded it,
        // the browser's file holds only the new content.
        publish("ads-basic", "1.1.0", "||new-ads.example^\n")
        tapIcon(screen, "Refresh")
        until(screen) { browserReads() == "||new-ads.example^\n" }
    }

    @Test
    fun withTheServerDownAtStartTheScreenSaysSoAndRefreshLoadsTheListsOnceItIsBack() {
        val port = port
        server.stop()
        open(loaded = false)
        // With no catalog, the screen shows the error and the empty-state text together.
        until(screen) { "The filter lists could not be loaded." in texts() }
        assertTrue("No filters yet" in texts())

        server.start(port)
        tapIcon(screen, "Refresh")
        until(screen) { "Downloaded" in texts() }
        // The error text goes away once the refresh has loaded the lists.
        assertFalse("The filter lists could not be loaded." in texts())
    }
}
