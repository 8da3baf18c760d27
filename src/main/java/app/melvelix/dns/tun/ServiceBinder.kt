package app.melvelix.dns.tun

import android.os.Binder

/** The binder LocalVpnService hands to ServiceConnector: the service itself. */
class ServiceBinder(val service: LocalVpnService) : Binder()
