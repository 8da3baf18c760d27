/*
 * Test helpers that let Robolectric tests call suspend repository code and wait for asynchronous
 * UI or service work without blocking the main looper. await runs its block on Dispatchers.Default
 * and relies on waitUntil, which keeps idling the main looper so that anything posted to Main
 * meanwhile still runs. The remaining helpers build DnsEntity rows with defaults, count local
 * DNS_UPDATED broadcasts and find a shown TextView by its text.
 */
package app.melvelix.dns

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.melvelix.dns.data.DnsDataSource
import app.melvelix.dns.data.DnsRepository
import app.melvelix.dns.data.loadServersFromConfig
import app.melvelix.dns.data.local.DnsEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * These are getters rather than stored values, so each test reads the current application and Koin
 * context after the previous test stopped Koin.
 */
val app get() = RuntimeEnvironment.getApplication()
val repository get() = GlobalContext.get().get<DnsDataSource>()

/** Runs [block] off the main thread while the main looper (Dispatchers.Main) keeps running. */
fun <T> await(block: suspend () -> T): T {
    // The block runs in a new Default scope; any of its work dispatched to Main only moves forward
    // while waitUntil idles the main looper.
    val result = CoroutineScope(Dispatchers.Default).async { block() }
    waitUntil { result.isCompleted }
    // getCompleted returns the block's result, or rethrows the exception it failed with.
    return result.getCompleted()
}

/**
 * Polls up to 500 times with a 10 ms sleep between checks, about five seconds plus looper work,
 * and idles the main looper before each check so that posted work has run.
 */
fun waitUntil(condition: () -> Boolean) {
    repeat(500) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        Thread.sleep(10)
    }
    // Reached only when all 500 checks failed.
    throw AssertionError("condition not met")
}

fun loadDefaultServers() = await { (repository as DnsRepository).loadServersFromConfig(app) }

/**
 * Only the title, dnsId, version and the two flags vary; every other constructor argument is
 * fixed, including the address string 10.0.0.1.
 */
fun server(title: String, dnsId: String? = null, version: Int = 1, current: Boolean = false, userAdded: Boolean = false) =
    DnsEntity(title, dnsId, null, null, version, "10.0.0.1", null, "dns", emptyList(), current, null, userAdded)

/** Counts the DNS_UPDATED broadcasts. */
fun countDnsUpdates(): () -> Int {
    var count = 0
    LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            count++
        }
    }, IntentFilter("com.pelvitec.melvelix.fsb.DNS_UPDATED"))
    // The lambda reads the captured counter, so each call returns the number of broadcasts
    // received since registration up to that moment.
    return { count }
}

fun View.textView(text: String): TextView? = when {
    // A TextView matches only if its text is exactly equal and it is shown; ViewGroups are
    // searched depth-first in child order, and the first match is returned.
    this is TextView && this.text.toString() == text && isShown -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).textView(text) }
    else -> null
}
