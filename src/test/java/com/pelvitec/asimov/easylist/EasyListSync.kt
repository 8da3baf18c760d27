package com.pelvitec.asimov.easylist

import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.os.Handler
import com.pelvitec.melvelix.fsb.R
import com.pelvitec.melvelix.sbrowser.engine.BlockerSettings
import com.pelvitec.melvelix.sbrowser.engine.MelveLixEngineService
import com.pelvitec.util.AppContextHolder
import filterserver.FilterServer
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test runs of the older version's services against the stand-in filter server. */
object EasyListSync {

    /** Points the sync server setting (the string resource, as the sync reads it) at [url]. */
    fun pointAt(url: String) {
        val app = RuntimeEnvironment.getApplication()
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int) =
                if (id == R.string.client_openchannel_easylist_sync_server) url else super.getString(id)
        }
        AppContextHolder.context = object : ContextWrapper(app) {
            override fun getResources() = res
        }
    }

    /** Runs [intent] through a new EasyListSyncService, with the sync server at [path], until its thread is idle. */
    fun run(intent: Intent, path: String = "easylist/config"): EasyListSyncService {
        val server = FilterServer().start()
        try {
            pointAt(server.baseUrl + path)
            val service = Robolectric.buildService(EasyListSyncService::class.java, intent).create().startCommand(0, 1).get()
            idle(service, "handler")
            return service
        } finally {
            server.stop()
        }
    }

    fun forced() = run(Intent("com.pelvitec.asimov.job.FORCE_RUN"))

    /** Starts MelveLixEngineService with [intents] and lets its 3 s wait pass; the blocker file's lines. */
    fun buildBlocker(vararg intents: Intent = arrayOf(Intent(UPDATE_BLOCKER))): List<String> {
        val engine = Robolectric.buildService(MelveLixEngineService::class.java).create().get()
        intents.forEachIndexed { i, intent -> engine.onStartCommand(intent, 0, i) }
        idle(engine, "engineHandler", Duration.ofSeconds(3))
        return File(BlockerSettings.getBlockerPath()).readLines()
    }

    const val UPDATE_BLOCKER = "com.pelvitec.melvelix.sbrowser.engine.ACTION_UPDATE_BLOCKER"

    /** Waits until the handler thread behind [service]'s handler [field] has done its messages due within [time]. */
    fun idle(service: Any, field: String, time: Duration = Duration.ZERO) =
        shadowOf((service.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(service) as Handler).looper).idleFor(time)
}
