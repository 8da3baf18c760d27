/*
 * Wraps one ServiceConnection so callers can bind to a service and await its ServiceBinder through
 * a CompletableDeferred. connectInternal either reuses the cached binder or registers the
 * connection and starts a 60-second timeout. The connection callbacks then complete the deferred
 * with the binder, or fail it on disconnect, and update bound and binder. registered records
 * whether unbindService is owed, so unbind calls it only after a bind the system accepted.
 */
package app.melvelix.dns.tun

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.melvelix.dns.util.ServiceNotStarted
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger

class ServiceConnector {

    private val connection = object : ServiceConnection {

        override fun onNullBinding(name: ComponentName?) {
            Logger.LOGW("onNullBinding")
            bound = false
        }

        override fun onBindingDied(name: ComponentName?) {
            Logger.LOGW("onBindingDied")
            bound = false
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Logger.LOGI("onServiceConnected")
            // Any other binder type throws from the callback without completing the deferred.
            if (service is ServiceBinder) {
                bound = true
                deferred.complete(service)
                binder = service
            } else {
                throw ServiceNotStarted("Wrong binder service type")
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logger.LOGI("onServiceDisconnected")
            binder = null
            bound = false
            // If the binder was already delivered this does nothing, since a completed deferred
            // ignores later completion; the next bind creates a fresh deferred.
            deferred.completeExceptionally(Exception("Service has disconnected"))
        }
    }

    private var deferred: CompletableDeferred<ServiceBinder> = CompletableDeferred()

    var bound = false

    /** True from a successful bindService until unbind: the connection stays registered until then. */
    private var registered = false

    var binder: ServiceBinder? = null

    suspend fun bind(intent: Intent, context: Context): CompletableDeferred<ServiceBinder> {
        return connectInternal(context, intent)
    }

    fun unbind(context: Context) {
        // Also after onNullBinding, onBindingDied or a pending bind: the connection is registered.
        if (registered) {
            context.applicationContext.unbindService(connection)
            registered = false
            bound = false
            binder = null
        }
    }

    private fun connectInternal(context: Context, intent: Intent): CompletableDeferred<ServiceBinder> {
        // A cached binder goes back on the existing deferred; complete changes nothing if that
        // deferred already holds a value.
        if (binder != null) {
            Logger.LOGN("Service already connected")
            deferred.complete(binder!!)
        } else {
            deferred = CompletableDeferred()
            val bindValue = context.applicationContext.bindService(
                intent,
                connection,
                Context.BIND_AUTO_CREATE
            )
            Logger.LOGN("bind value: $bindValue")
            // When bindService returns false no connection is registered, so unbind must skip
            // unbindService.
            registered = bindValue
            if (!bindValue) {
                deferred.completeExceptionally(ServiceNotStarted("Cannot bind to the service"))
            } else {
                @OptIn(DelicateCoroutinesApi::class)
                GlobalScope.launch {
                    // Fails the deferred after 60 000 ms if no callback has completed it.
                    delay(60_000)
                    if (!deferred.isCompleted)
                        deferred.completeExceptionally(ServiceNotStarted("Connection to the service timed out"))
                }
            }
        }
        return deferred
    }
}
