package app.melvelix.dns.tun

import android.os.Binder

/** The rest of the app binds the VPN service under this name. */
typealias MelveLixService = LocalVpnService

/** The binder LocalVpnService hands to ServiceConnector: the service itself. */
class ServiceBinder(val service: MelveLixService) : Binder()
