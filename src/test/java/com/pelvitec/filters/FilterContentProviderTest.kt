package com.pelvitec.filters

import android.net.Uri
import com.pelvitec.ixlavex.SyncTest
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class FilterContentProviderTest : SyncTest() {
    /**
     * What the browser reads: the file behind the provider's authority. Left open: closing a
     * descriptor under Robolectric on Java 17 needs java.io opened to it.
     */
    private fun browserReads() = app.contentResolver
        .openInputStream(Uri.parse("content://com.pelvitec.melvelix.fsb.contentBlocker.contentProvider/filters.txt"))!!
        .reader().readText()

    private fun serverList(id: String) = File(server.dataDir, "catalog/lists/$id.txt").readText()

    @Test
    fun theBrowserReadsTheEnabledDownloadedFiltersCombined() {
        runBlocking { manager.refreshAllFilterInfo() }
        assertEquals(serverList("ads-basic"), browserReads())

        runBlocking { manager.enableFilter("privacy-trackers") }
        assertEquals(serverList("ads-basic") + serverList("privacy-trackers"), browserReads())

        runBlocking { manager.disableFilter("ads-basic") }
        assertEquals(serverList("privacy-trackers"), browserReads())
    }
}
