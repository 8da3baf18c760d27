/*
 * Checks the filters screen. A pull to refresh either syncs and lists the filters or shows an
 * error toast, and ticking a filter's checkbox saves the filter and rebuilds the browser's rules
 * file. names reads filter_name from each child the RecyclerView has laid out, so it sees only
 * rows that are currently on screen. pull calls the SwipeRefreshLayout's refresh listener directly
 * instead of simulating a swipe gesture.
 */
package com.melvelix.contentblocker.ui.filters

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.melvelix.dns.app
import app.melvelix.dns.await
import app.melvelix.dns.waitUntil
import com.melvelix.contentblocker.ui.startFilterServer
import com.melvelix.contentblocker.ui.syncFilters
import com.pelvitec.melvelix.fsb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import repository.FilterRepositoryApi
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FiltersActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun tearDown() = stopKoin()

    private fun launch(): FiltersActivity = Robolectric.buildActivity(FiltersActivity::class.java).setup().get()

    private fun FiltersActivity.names(): List<String> = findViewById<RecyclerView>(R.id.filtersList).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.filter_name).text.toString() }
    }

    /** What a pull on the list does. */
    private fun FiltersActivity.pull() {
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The listener is private to SwipeRefreshLayout, so reflection reads the mListener field.
        // isRefreshing is set first, as a real pull would set it, so the test can then see the
        // screen clear it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        swipe.isRefreshing = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun pullSyncsAndListsTheFiltersOrShowsTheSyncError() {
        val server = startFilterServer(tmp.root)
        val activity = launch()
        // Before any sync the repository is empty, and so is the list.
        assertEquals(emptyList<String>(), activity.names())

        activity.pull()
        // The rows are expected in this order: Ads, German ads, then Trackers.
        waitUntil { activity.names() == listOf("Ads", "German ads", "Trackers") }
        // The spinner must be turned off once the sync has succeeded.
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)

        server.stop()
        activity.pull()
        // With the server stopped the sync fails; the toast appears and the spinner is cleared
        // again.
        waitUntil { ShadowToast.getTextOfLatestToast() == "The filter lists could not be updated" }
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
    }

    @Test
    fun toggleSavesTheFilterAndRewritesTheBrowsersRules() {
        // Syncs once and then stops the server, so the screen loads the stored filters and no
        // later request can reach the server.
        startFilterServer(tmp.root).also { syncFilters() }.stop()
        val activity = launch()
        waitUntil { activity.names().size == 3 }

        // Clears the earlier broadcasts so the wait below sees only the update this toggle sends.
        shadowOf(app).clearBroadcastIntents()
        // Child 2 is Trackers, the third row in the order checked above.
        val trackers = activity.findViewById<RecyclerView>(R.id.filtersList).getChildAt(2)
        trackers.findViewById<CheckBox>(R.id.cb_active).performClick()

        waitUntil { shadowOf(app).broadcastIntents.any { it.action == "com.samsung.android.sbrowser.contentBlocker.ACTION_UPDATE" } }
        val saved = await { GlobalContext.get().get<FilterRepositoryApi>().getFilters() }.first { it.name == "Trackers" }
        // Unticking turns blocking off and marks the filter as overridden by the user.
        assertEquals(listOf(false, true), listOf(saved.isBlocked, saved.isOverridden))
        // Only Ads is still blocked, so the rules file holds just its two lines.
        assertEquals("||ads.example^\n##.banner-ad", File(app.filesDir, "exp_filter.txt").readText())
    }
}
