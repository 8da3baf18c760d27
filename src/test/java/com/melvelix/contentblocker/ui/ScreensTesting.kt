package com.melvelix.contentblocker.ui

import android.content.Intent
import app.melvelix.dns.app
import app.melvelix.filter_sync.IxlaVexHelper
import filterserver.FilterServer
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The filter server on a copy of its data in [dir], with the config API pointed at it. */
fun startFilterServer(dir: File): FilterServer {
    File("stubs/filterserver/data").copyRecursively(dir)
    return FilterServer(dir).start().also { System.setProperty("configapi.baseUrl", it.baseUrl) }
}

fun syncFilters() = runBlocking { GlobalContext.get().get<IxlaVexHelper>().syncFilters("test") }

fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

/** The intent a chooser offers. */
val Intent.target: Intent get() = getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
