/*
 * Checks what MelveLixApplication starts on launch. After the main looper runs for 100 ms, the
 * started services are a forced job run and then a blocker update. The default blocker file then
 * holds only its header line.
 */
package com.pelvitec.melvelix.sbrowser.app

import com.pelvitec.asimov.easylist.EasyListSync
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = MelveLixApplication::class)
class MelveLixApplicationTest {

    @Test
    fun startForcesASyncThenHasTheEngineBuildTheBlocker() {
        val app = RuntimeEnvironment.getApplication()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

        // Drains every started service in order; nextStartedService returns null once none are
        // left, which ends the sequence.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.action }.toList()
        assertEquals(listOf("com.pelvitec.asimov.job.FORCE_RUN", EasyListSync.UPDATE_BLOCKER), started)
        assertEquals("[Ad clear 1.0]\n", File(app.filesDir, "blocker/default.txt").readText())
    }
}
