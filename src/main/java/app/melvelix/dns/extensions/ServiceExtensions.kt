/*
 * Binds to a service and suspends until its binder arrives, starts a service in foreground mode on
 * Android O and later, and releases a connector's binding.
 */
package app.melvelix.dns.extensions

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import app.melvelix.dns.tun.LocalVpnService
import app.melvelix.dns.tun.ServiceConnector

suspend fun Context.bindService(serviceConnector: ServiceConnector, className: Class<out Service>): LocalVpnService {
    val intent = Intent(applicationContext, className)
    val deferred = serviceConnector.bind(intent, applicationContext)
    // await rethrows if binding failed, timed out or disconnected first, so getCompleted only runs
    // once a binder has been delivered.
    deferred.await()
    return deferred.getCompleted().service
}

fun Context.startServiceCompat(className: Class<out Service>) {
    val intent = Intent(this, className)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(intent)
    } else {
        startService(intent)
    }
}

fun Context.unbindConnector(serviceConnector: ServiceConnector) {
    serviceConnector.unbind(this)
}
