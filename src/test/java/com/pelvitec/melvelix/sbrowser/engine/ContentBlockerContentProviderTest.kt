/*
 * Reads the blocker through ContentBlockerContentProvider's openFile and checks which file it
 * serves. On a new install it serves the default blocker, and that read clears the new-install
 * flag. Once BlockerSettings names another path, the provider serves that file instead. It also
 * deletes an older numbered blocker in the same directory while keeping the default file.
 */
package com.pelvitec.melvelix.sbrowser.engine

import android.net.Uri
import android.os.ParcelFileDescriptor
import com.pelvitec.asimov.easylist.EasyListPaths
import com.pelvitec.melvelix.sbrowser.app.MelveLixApplication
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MelveLixApplication::class)
class ContentBlockerContentProviderTest {

    private val provider = Robolectric.setupContentProvider(ContentBlockerContentProvider::class.java)
    private val uri = Uri.parse("content://com.pelvitec.melvelix.sbrowser.contentBlocker.contentProvider")

    /**
     * Opens the provider's file for reading and returns its whole content as text.
     */
    private fun read() = ParcelFileDescriptor.AutoCloseInputStream(provider.openFile(uri, "r")).reader().readText()

    @Test
    fun servesTheDefaultBlockerThenTheSavedOneAndRemovesOlderBlockers() {
        assertTrue(BlockerSettings.isNewInstall())
        assertEquals("[Ad clear 1.0]\n", read())
        // The browser has read a blocker: the settings toast stops.
        assertFalse(BlockerSettings.isNewInstall())

        val dir = File(EasyListPaths.getDefaultBlockerPath()).parentFile
        // An older numbered blocker beside the current one; serving the current blocker deletes
        // it.
        val old = File(dir, "blocker_1.txt").apply { writeText("old") }
        val current = File(dir, "blocker_2.txt").apply { writeText("current") }
        BlockerSettings.setBlockerPath(current.path)

        assertEquals("current", read())
        assertFalse(old.exists())
        assertTrue(File(EasyListPaths.getDefaultBlockerPath()).exists())
    }
}
