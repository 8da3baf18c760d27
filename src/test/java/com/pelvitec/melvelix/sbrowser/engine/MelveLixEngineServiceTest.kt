/*
 * Builds the blocker from an update intent and checks both its lines and the broadcast it sends.
 * The expected rules are those of the two active lists only, after a header and a comment line.
 * Exactly one update broadcast must carry the app's package URI.
 */
package com.pelvitec.melvelix.sbrowser.engine

import android.content.Intent
import android.net.Uri
import com.pelvitec.asimov.easylist.EasyListSync
import com.pelvitec.melvelix.sbrowser.app.MelveLixApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MelveLixApplication::class)
class MelveLixEngineServiceTest {

    @Test
    fun updatesWithinThreeSecondsWriteOneBlockerOfTheActiveListsAndNotifyTheBrowser() {
        EasyListSync.forced()
        val update = Intent(EasyListSync.UPDATE_BLOCKER)

        // The same intent is passed twice, and the assertions expect a single broadcast from it.
        val rules = EasyListSync.buildBlocker(update, update)

        // Header and comment line, then the rules of EasyList and EasyPrivacy (not Annoyances), no list comments.
        assertEquals(listOf("[Ad clear 1.0]", "! This file was automatically created."), rules.take(2))
        // Compared as a set, so neither rule order nor duplicates across lists are checked.
        assertEquals(
            setOf("||ads.example.com^", "||adserver.example.net^\$third-party", "##.ad-banner", "example.org##.sponsored",
                "||tracker.example.com^", "||metrics.example.net/collect?", "/pixel.gif?\$image"),
            rules.drop(2).toSet())
        val notices = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .filter { it.action == "com.samsung.android.sbrowser.contentBlocker.ACTION_UPDATE" }
        assertEquals(listOf(Uri.parse("package:com.pelvitec.melvelix.fsb")), notices.map { it.data })
    }
}
