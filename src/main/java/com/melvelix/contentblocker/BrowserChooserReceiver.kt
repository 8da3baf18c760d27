/*
 * Logs which app the user picked from a chooser by reading the chosen component from the incoming
 * broadcast and sending its package name to the injected reporter.
 */
package com.melvelix.contentblocker

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import analytics.FirebaseReporter

class BrowserChooserReceiver : BroadcastReceiver(), KoinComponent {

    private val logger by inject<FirebaseReporter>()

    override fun onReceive(context: Context, intent: Intent) {
        // Intent.EXTRA_CHOSEN_COMPONENT exists only from API 22 (LOLLIPOP_MR1), so older versions
        // return without logging anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return
        }

        val component = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
        // A missing component still produces a log entry, with an empty package name
        // ("openBrowser:").
        val packageName = component?.packageName ?: ""
        logger.log(BrowserChooserReceiver::class.simpleName.toString(), "openBrowser:$packageName")
    }
}
