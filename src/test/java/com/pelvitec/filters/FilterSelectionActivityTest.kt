/*
 * Tests the filter selection screen built on lists shipped in the assets under filter_lists/. The
 * names of enabled list files are kept as a string set under enabled_filter_lists in the default
 * SharedPreferences. filter_lists.txt in filesDir holds the enabled shipped lists joined together.
 * The first test drives the screen; the second calls FilterListRepository directly with a saved
 * name that has no matching asset.
 */
package com.pelvitec.filters

import android.preference.PreferenceManager
import com.pelvitec.filters.FilterScreens.isOn
import com.pelvitec.filters.FilterScreens.until
import com.pelvitec.filters.data.FilterListRepository
import com.pelvitec.filters.data.LocalFilterSource
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.Screen

@RunWith(RobolectricTestRunner::class)
class FilterSelectionActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read goes to the default preferences of the current test's application.
     */
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val filterFile get() = File(app.filesDir, "filter_lists.txt")

    /**
     * Reads a list exactly as shipped, to compare against the built file.
     */
    private fun shipped(name: String) = app.assets.open("filter_lists/$name").reader().readText()

    /**
     * Stops Koin so the next test's application starts without a running global context.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun listsTheShippedListsWithTheirStateAndSelectingOneSavesTheSetAndBuildsTheFilterFile() {
        val screen = Screen.launch("com.pelvitec.filters.ui.FilterSelectionActivity")
        until(screen) { "Ads" in Screen.texts(screen) }
        // Before any choice is made, only Ads is switched on.
        assertEquals(listOf(true, false, false), listOf("Ads", "Privacy", "Social widgets").map { isOn(screen, it) })

        Screen.click(screen, "Privacy")
        until(screen) { isOn(screen, "Privacy") }
        // The saved set holds file names, not the names shown on screen.
        assertEquals(setOf("ads.txt", "privacy.txt"), preferences.getStringSet("enabled_filter_lists", null))
        // Ads comes before Privacy in the built file, with no separator between them.
        assertEquals(shipped("ads.txt") + shipped("privacy.txt"), filterFile.readText())

        Screen.click(screen, "Ads")
        until(screen) { !isOn(screen, "Ads") }
        assertEquals(shipped("privacy.txt"), filterFile.readText())
    }

    @Test
    fun aSavedNameWithNoShippedListIsLeftOutOfTheFilterFile() {
        // commit() writes synchronously, so the repository built next reads the set.
        preferences.edit().putStringSet("enabled_filter_lists", setOf("gone.txt", "social.txt")).commit()
        val repository = FilterListRepository(LocalFilterSource(app), preferences)
        repository.saveEnabledFilters()
        // gone.txt has no asset and is skipped without an error; only social.txt ends up in the
        // file.
        assertEquals(shipped("social.txt"), repository.getFilterFile().readText())
    }
}
